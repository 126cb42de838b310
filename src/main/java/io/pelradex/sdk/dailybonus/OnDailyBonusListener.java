package io.pelradex.sdk.dailybonus;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Callbacks the PelradexSDK uses to report the daily bonus widget lifecycle, availability, rewards
 * and errors to the implementing game. Every method must be implemented, even ones the game
 * ignores.
 */
public interface OnDailyBonusListener {
    /**
     * Callback from the PelradexSDK to inform the implementation that the daily bonus widget has been opened.
     */
    void DailyBonusOpen();

    /**
     * Callback from the PelradexSDK to inform the implementation that the daily bonus widget has been closed.
     */
    void DailyBonusClosed();

    /**
     * Callback from the PelradexSDK to inform the implementation that the daily bonus is available.
     * @param msg   The supplied message.
     */
    void DailyBonusAvailable(String msg);

    /**
     * Callback from the PelradexSDK to inform the implementation that the daily bonus is currently not available.
     */
    void DailyBonusNotAvailable();
    /**
     * Callback from the PelradexSDK to inform the implementation that something went wrong on the PelradexSDK side.
     * @param error   The error code.
     */
    void DailyBonusError(ErrorCodes error);
    /**
     * Callback from the PelradexSDK to inform the implementation that the daily bonus has supplied a reward.
     * @param rewardValue   The reward that is supplied to give to the user.
     */
    void DailyBonusReward(String rewardValue);
}
