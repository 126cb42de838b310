package io.pelradex.sdk.userdata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class for managing user data transaction sequences.
 * Allows building and submitting multiple currency and item operations as a batch.
 * Only validated transactions will be executed to ensure data consistency.
 *
 * <p>This simplifies handling complex user data operations by encapsulating
 * multiple transactions in a single function call.</p>
 */
public class UserDataTransaction {

    /**
     * Class representing an individual transaction operation.
     */
    public static class Transaction {
        /**
         * These string fields are compared against the TransactionSequence constants. A value
         * outside those constants matches no branch in submit and ends the sequence with an error.
         */
        public String source;
        public String operation;
        public String type;
        /**
         * This is 0 for unique-item transactions, which identify the item through uniquePlayerItem
         * instead.
         */
        public int entityId;
        /**
         * This is fixed at 1 for gacha and unique-item adds, -1 for unique-item removal, and 0 for
         * unique-item updates.
         */
        public int amount;
        public UniquePlayerItem uniquePlayerItem;

        /**
         * Constructor of the Transaction object
         *
         * @param source Source entity ("Wallet" or "Inventory").
         * @param operation Operation type ("Add", "Subtract", "Update").
         * @param type Type of entity ("Currency", "Item", "Gacha", "UniqueItem").
         * @param entityId ID of the currency, item or gacha
         * @param amount Number of items or currencies
         * @param uniquePlayerItem Unique item data (if applicable)
         */
        public Transaction(String source, String operation, String type, int entityId, int amount, UniquePlayerItem uniquePlayerItem) {
            this.source = source;
            this.operation = operation;
            this.type = type;
            this.entityId = entityId;
            this.amount = amount;
            this.uniquePlayerItem = uniquePlayerItem;
        }
    }

    /**
     * Creates a new instance of the TransactionSequence.
     *
     * @return A new TransactionSequence instance.
     */
    public static TransactionSequence Builder() {
        // Each call returns a fresh sequence with an empty transaction list and no custom
        // callback.
        return new TransactionSequence();
    }

    /**
     * Manages a sequence of user data transactions and their execution.
     */
    public static class TransactionSequence {
        /**
         * These values are matched with switch and equals, so they must stay identical to the
         * strings used when each Transaction is built.
         */
        public final static String SourceWallet = "Wallet";
        public final static String SourceInventory = "Inventory";
        public final static String OperationAdd = "Add";
        public final static String OperationSubtract = "Subtract";
        public final static String OperationUpdate = "Update";
        public final static String TypeCurrency = "Currency";
        public final static String TypeItem = "Item";
        public final static String TypeUniqueItem = "UniqueItem";
        public final static String TypeGacha = "Gacha";

        /**
         * Transactions are kept in insertion order, and submit applies them in that order.
         */
        private ArrayList<Transaction> transactions = new ArrayList<>();
        private UserDataCallbacks callback;

        /**
         * Adds a transaction to add currency to the wallet.
         *
         * @param currencyId The ID of the currency.
         * @param amount The amount of currency to add.
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence addCurrency(int currencyId, int amount) {
            // Validation rejects this if the player has no entry for the currency, even though
            // this is an add.
            transactions.add(new Transaction(SourceWallet, OperationAdd, TypeCurrency, currencyId, amount, null));
            return this;
        }

        /**
         * Adds a transaction to subtract currency from the wallet.
         *
         * @param currencyId The ID of the currency.
         * @param amount The amount of currency to subtract.
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence subtractCurrency(int currencyId, int amount) {
            // Validation checks this amount against the balance left by the earlier subtractions of
            // the batch. A second subtraction of 60 from a balance of 100 fails validation.
            transactions.add(new Transaction(SourceWallet, OperationSubtract, TypeCurrency, currencyId, amount, null));
            return this;
        }

        /**
         * Adds a transaction to add item to the inventory.
         *
         * @param itemId The ID of the item.
         * @param amount The amount of the given item to add.
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence addItem(int itemId, int amount) {
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeItem, itemId, amount, null));
            return this;
        }

        /**
         * Adds a transaction to subtract item to the inventory.
         *
         * @param itemId The ID of the item.
         * @param amount The amount of the given item to subtract.
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence subtractItem(int itemId, int amount) {
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeItem, itemId, amount, null));
            return this;
        }

        /**
         * Adds a transaction to open a gacha box.
         *
         * @param gachaId The ID of the gacha box.
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence openGacha(int gachaId) {
            // A gacha is opened one at a time. Each call queues a single opening.
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeGacha, gachaId, 1, null));
            return this;
        }

        /**
         * Adds a transaction to add unique item to the inventory.
         *
         * @param uniquePlayerItem The representation of the unique item
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence addUniqueItem(UniquePlayerItem uniquePlayerItem) {
            // Validation rejects this if the unique ID is already in the inventory.
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeUniqueItem, 0, 1, uniquePlayerItem));
            return this;
        }

        /**
         * Adds a transaction to remove unique item to the inventory.
         *
         * @param uniquePlayerItem The representation of the unique item
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence removeUniqueItem(UniquePlayerItem uniquePlayerItem) {
            // Validation rejects this if the unique ID is not in the inventory.
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeUniqueItem, 0, -1, uniquePlayerItem));
            return this;
        }

        /**
         * Adds a transaction to update unique item to the inventory.
         *
         * @param uniquePlayerItem The representation of the unique item
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence updateUniqueItem(UniquePlayerItem uniquePlayerItem) {
            // Like removal, an update needs the unique ID to already be in the inventory.
            transactions.add(new Transaction(SourceInventory, OperationUpdate, TypeUniqueItem, 0, 0, uniquePlayerItem));
            return this;
        }

        /**
         * Sets a custom callback for this transaction sequence (to be used instead of the callback
         * set at initialisation of the SDK)
         *
         * @param callback the custom callback to be called when a transaction is finished
         * @return The updated TransactionSequence instance.
         */
        public TransactionSequence addCustomCallback(final UserDataCallbacks callback) {
            // When this is null, submit falls back to the SDK-wide callbacks.
            this.callback = callback;
            return this;
        }

        /**
         * Submits all transactions as a batch. Transactions will only be executed if all validations pass.
         *
         * @param context Context for accessing the manager.
         * @param reason Reason for the transaction operation.
         * @param claimedContainers The containers claimed during the transaction.
         * @param claimedMissions The missions claimed during the transaction.
         * @param callbackId Callback ID for tracking the transaction.
         */
        public void submit(Context context, String reason, String claimedContainers, String claimedMissions, String callbackId) {
            // This single callback receives every outcome of the submission, including validation
            // failure.
            UserDataCallbacks localCallback;
            if (callback != null) {
                localCallback = callback;
            } else {
                PelradexSDK pelradexSDK = PelradexSDK.getInstance(context);
                localCallback = pelradexSDK.getUserDataCallbacks();
            }

            // The whole list is validated before anything is applied, so one invalid entry rejects
            // the entire sequence with no changes made.
            if (!validateTransactions(context, transactions)) {
                localCallback.userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            // This accumulates the per-transaction changes into one UpdatedUserData object, so the
            // receiver gets one combined update instead of one per step.
            UpdatedUserData transactionChangeData = new UpdatedUserData();
            for (Transaction transaction : transactions) {
                UpdatedUserData changeData = null;

                // A source, operation or type that matches no case leaves changeData null, which
                // ends the submission with an error.
                switch (transaction.source) {
                    case SourceWallet:
                        switch (transaction.operation) {
                            case OperationAdd:
                                // Each per-item call passes true and null in its last two
                                // arguments. The one update event and callback for the whole batch
                                // are sent after this loop.
                                changeData = PelradexSDK.getInstance(context).addCurrencyToWallet(
                                        transaction.entityId,
                                        transaction.amount,
                                        reason,
                                        claimedContainers,
                                        claimedMissions,
                                        callbackId,
                                        true,
                                        null);
                                break;
                            case OperationSubtract:
                                changeData = PelradexSDK.getInstance(context).subtractCurrencyFromWallet(
                                        transaction.entityId,
                                        transaction.amount,
                                        reason,
                                        claimedContainers,
                                        claimedMissions,
                                        callbackId,
                                        true,
                                        null);
                                break;
                        }
                        break;

                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                if (transaction.operation.equals(OperationAdd)) {
                                    changeData = PelradexSDK.getInstance(context).addItemToInventory(
                                            transaction.entityId,
                                            transaction.amount,
                                            reason,
                                            claimedContainers,
                                            claimedMissions,
                                            callbackId,
                                            true,
                                            null);
                                } else if (transaction.operation.equals(OperationSubtract)) {
                                    changeData = PelradexSDK.getInstance(context).subtractItemFromInventory(
                                            transaction.entityId,
                                            transaction.amount,
                                            reason,
                                            claimedContainers,
                                            claimedMissions,
                                            callbackId,
                                            true,
                                            null);
                                }
                                break;
                            case TypeGacha:
                                // Gacha opening passes null where the other operations pass
                                // callbackId.
                                changeData = PelradexSDK.getInstance(context).openGacha(
                                        transaction.entityId,
                                        reason,
                                        claimedContainers,
                                        claimedMissions,
                                        null,
                                        true,
                                        null);
                                break;
                            case TypeUniqueItem:
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        changeData = PelradexSDK.getInstance(context).addUniqueItemToInventory(
                                                transaction.uniquePlayerItem,
                                                reason,
                                                claimedContainers,
                                                claimedMissions,
                                                callbackId,
                                                true,
                                                null);
                                        break;
                                    case OperationSubtract:
                                        changeData = PelradexSDK.getInstance(context).removeUniqueItemFromInventory(
                                                transaction.uniquePlayerItem,
                                                reason,
                                                claimedContainers,
                                                claimedMissions,
                                                callbackId,
                                                true,
                                                null);
                                        break;
                                    case OperationUpdate:
                                        changeData = PelradexSDK.getInstance(context).updateUniqueItemFromInventory(
                                                transaction.uniquePlayerItem,
                                                reason,
                                                claimedContainers,
                                                claimedMissions,
                                                callbackId,
                                                true,
                                                null);
                                        break;
                                }
                                break;
                        }
                        break;
                }

                // The loop stops at the first operation that yields no change data. Operations
                // already run in this loop are not reverted here.
                if (changeData == null) {
                    localCallback.userDataError(ErrorCodes.TransactionOperation);
                    return;
                } else {
                    updateTransactionData(transactionChangeData, changeData);
                }
            }

            // The callbackId also serves as the transaction ID in the combined change data.
            transactionChangeData.transactionId = callbackId;
            // Claims pass the claimed containers and missions as JSON arrays; processUserDataTransactions
            // passes its metadata strings here, which stay out of the change data.
            if (claimedContainers != null && claimedContainers.startsWith("[")) {
                transactionChangeData.claimedContainers = claimedContainers;
            }
            if (claimedMissions != null && claimedMissions.startsWith("[")) {
                transactionChangeData.claimedMissions = claimedMissions;
            }

            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                localCallback.userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            // One player data update event is sent for the whole batch, after every operation has
            // been applied.
            Gson gson = PelradexSDK.getInstance(context).getGson();
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, reason, claimedContainers, claimedMissions,
                    callbackId, null, null);
            // The wallet and inventory are read after all changes are applied, so they reflect the
            // final state.
            localCallback.playerDataUpdated(
                    reason,
                    transactionChangeData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory()
            );
        }

        /**
         * Validates all transactions to ensure they can be executed.
         *
         * @param context Context for accessing the manager.
         * @param transactions The list of transactions to validate.
         * @return True if all transactions are valid; false otherwise.
         */
        private boolean validateTransactions(Context context, ArrayList<Transaction> transactions) {
            LoggingUtil.d("Validating transactions");
            // Without loaded user data, nothing can be validated, so the whole sequence is
            // rejected.
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                return false;
            }

            // What the batch subtracts so far, by type and id.
            HashMap<String, Integer> subtracted = new HashMap<>();
            for (Transaction transaction : transactions) {
                switch (transaction.source) {
                    case SourceWallet:
                        // The currency must already exist for the player, whether the operation
                        // adds or subtracts.
                        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(transaction.entityId);
                        if (playerCurrency == null) {
                            return false;
                        }

                        if (transaction.operation.equals(OperationSubtract)) {
                            // Example: a balance of 30 minus an amount of 50 gives -20, which is
                            // below 0, so the check fails.
                            int balance = playerCurrency.getCurrentBalance() - addSubtracted(subtracted, TypeCurrency + transaction.entityId, transaction.amount);
                            if (balance < 0) {
                                return false;
                            }
                        }
                        break;

                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                // The item must exist in the game data. Adding an item the player
                                // does not own yet is allowed.
                                Item item = PelradexGameDataManager.getInstance(context).getItem(transaction.entityId);
                                if (item == null) {
                                    return false;
                                }
                                PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());

                                // Only an item the player already owns can be subtracted, and not
                                // beyond its amount.
                                if (transaction.operation.equals(OperationSubtract)) {
                                    if (playerItem == null || playerItem.getAmount() - addSubtracted(subtracted, TypeItem + item.getId(), transaction.amount) < 0) {
                                        return false;
                                    }
                                }
                                break;
                            case TypeGacha:
                                // The player must own the gacha and it must be a gacha in the game
                                // data. Example: an owned amount of 0 fails the check below.
                                PlayerItem playerGacha = userData.getInventory().getItemsMap().get(transaction.entityId);
                                Item itemGacha = PelradexGameDataManager.getInstance(context).getGacha(transaction.entityId);
                                if (playerGacha == null || itemGacha == null || !itemGacha.isGacha()) {
                                    return false;
                                }
                                // Check gacha uses
                                if (playerGacha.getAmount() < 1 || playerGacha.getContent().isEmpty()) {
                                    return false;
                                }
                                break;
                            case TypeUniqueItem:
                                // A unique-item transaction needs the item itself, because its
                                // unique ID is the lookup key.
                                if (transaction.uniquePlayerItem == null) {
                                    return false; // UniquePlayerItem cannot be null
                                }

                                switch (transaction.operation) {
                                    case OperationAdd:
                                        // Check if the UniqueItem already exists
                                        if (userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false; // UniquePlayerItem already exists in inventory
                                        }
                                        break;
                                    case OperationUpdate:
                                    case OperationSubtract:
                                        // Check if the UniqueItem exists to update or remove
                                        if (!userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false; // UniquePlayerItem does not exist to be updated or removed
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }

            // Every transaction passed its own check. Subtractions are checked together; what the
            // batch adds is not counted.
            LoggingUtil.d("Transactions valid");
            return true;
        }

        /**
         * Adds the amount to what the batch subtracts of the key so far, and returns the new total.
         */
        private int addSubtracted(HashMap<String, Integer> subtracted, String key, int amount) {
            Integer earlier = subtracted.get(key);
            int total = (earlier == null ? 0 : earlier) + amount;
            subtracted.put(key, total);
            return total;
        }

        /**
         * Updates the `transactionChangeData` with changes from `changeData`.
         *
         * @param transactionChangeData The existing UpdatedUserData object to be updated.
         * @param changeData The UpdatedUserData object containing new changes to be merged.
         */
        private void updateTransactionData(UpdatedUserData transactionChangeData, UpdatedUserData changeData) {
            // Update or add PlayerCurrency objects
            ArrayList<PlayerCurrency> currenciesToAdd = new ArrayList<>();
            // Currencies are matched by ID. The balance takes the latest value and the deltas are
            // summed. Example: start at 100, add 50, then subtract 20. The merged entry has
            // balance 130 and delta 30.
            for (PlayerCurrency newCurrency : changeData.currencies) {
                boolean updated = false;
                for (PlayerCurrency existingCurrency : transactionChangeData.currencies) {
                    if (newCurrency.getId() == existingCurrency.getId()) {
                        // Update the existing PlayerCurrency object
                        existingCurrency.setCurrentBalance(newCurrency.getCurrentBalance());
                        existingCurrency.setDelta(existingCurrency.getDelta() + newCurrency.getDelta());
                        updated = true;
                        break;
                    }
                }
                if (!updated) {
                    // Add the new PlayerCurrency object to the list to be added later
                    currenciesToAdd.add(newCurrency);
                }
            }
            // Add all new PlayerCurrency objects to the list
            transactionChangeData.currencies.addAll(currenciesToAdd);

            // Update or add PlayerItem objects
            ArrayList<PlayerItem> itemsToAdd = new ArrayList<>();
            // Items follow the same rule: the amount takes the latest value and the delta
            // accumulates.
            for (PlayerItem newItem : changeData.items) {
                boolean updated = false;
                for (PlayerItem existingItem : transactionChangeData.items) {
                    if (newItem.getId() == existingItem.getId()) {
                        // Update the existing PlayerItem object
                        existingItem.setAmount(newItem.getAmount());
                        existingItem.setDelta(existingItem.getDelta() + newItem.getDelta());
                        updated = true;
                        break;
                    }
                }
                if (!updated) {
                    // Add the new PlayerItem object to the list to be added later
                    itemsToAdd.add(newItem);
                }
            }
            // Add all new PlayerItem objects to the list
            transactionChangeData.items.addAll(itemsToAdd);

            // Add all UniquePlayerItem objects
            transactionChangeData.uniqueItems.addAll(changeData.uniqueItems);

            // Update gachaId and gachaPosition from the transactions that opened a gacha, so the
            // last gacha opened in the sequence decides them.
            if (changeData.gachaId != 0) {
                transactionChangeData.gachaId = changeData.gachaId;
                transactionChangeData.gachaPosition = changeData.gachaPosition;
            }
        }
    }
}
