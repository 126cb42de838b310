package io.pelradex.sdk.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.models.mission.Mission;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    /**
     * Returns currentBalance for currencyId, and fails if the currency is absent, so a missing
     * currency cannot pass as a balance.
     */
    public static int balance(PelradexUnityActivityWithAN host, int currencyId) throws Exception {
        JSONArray currencies = new JSONObject(host.getWallet()).getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getInt("id") == currencyId) {
                return currencies.getJSONObject(i).getInt("currentBalance");
            }
        }
        throw new AssertionError("No currency " + currencyId + " in " + host.getWallet());
    }

    /**
     * Mission ids in list order, separated by spaces, e.g. "win3 collect100"; an empty list gives
     * "".
     */
    private static String ids(ArrayList<Mission> missions) {
        StringBuilder ids = new StringBuilder();
        for (Mission mission : missions) {
            ids.append(mission.missionId).append(' ');
        }
        return ids.toString().trim();
    }

    private static PelradexUnityActivityWithAN initWithMissions() {
        PelradexUnityActivityWithAN host = TestHost.initSdk();
        TestHost.awaitUnity("MissionConfigurationAvailable");
        // Lets the rest of init finish before the tests read the configuration.
        TestHost.idle();
        return host;
    }

    @Test
    public void theConfigurationThatInitRequestsGivesEachContainersMissions() throws Exception {
        PelradexUnityActivityWithAN host = initWithMissions();

        JSONArray containers = new JSONArray(host.getContainersConfiguration());
        assertEquals(2, containers.length());
        assertEquals("daily", containers.getJSONObject(0).getString("containerId"));
        assertEquals(4, new JSONArray(host.getMissionsConfiguration()).length());
        PelradexSDK sdk = PelradexSDK.getInstance(host);
        assertEquals("win3 collect100", ids(sdk.getMissionsConfiguration("daily")));
        assertEquals(50, sdk.getMissionConfiguration("win3").rewards.get(0).amount);
        // Only chapter2 has chapter1 among its prerequisites.
        assertEquals("chapter2", ids(sdk.getMissionsConfigurationWithPrerequisites(new ArrayList<>(Arrays.asList("chapter1")))));
    }

    @Test
    public void aCompletedMissionIsClaimedAndItsRewardAddedToTheWallet() throws Exception {
        PelradexUnityActivityWithAN host = initWithMissions();
        int coins = balance(host, 1);

        // Cleared so awaitUnity returns this update's message, not one from init.
        TestHost.unityMessages().clear();
        host.updateMissionProgress("[{\"missionId\":\"win3\",\"status\":\"COMPLETED\",\"progress\":3}]", "Level", "Won", null, null);
        JSONObject updated = new JSONObject(TestHost.awaitUnity("MissionDataUpdated"));
        assertEquals("Level", updated.getString("reason"));
        assertEquals("COMPLETED", updated.getJSONArray("missionProgress").getJSONObject(0).getString("status"));

        TestHost.unityMessages().clear();
        host.claimMissionsReward("[{\"missionId\":\"win3\"}]", "Mission Reward", null, null, null);
        JSONObject claimed = new JSONObject(TestHost.awaitUnity("MissionDataUpdated"));
        JSONObject win3 = new JSONArray(claimed.getString("missions")).getJSONObject(0);
        assertEquals("CLAIMED", win3.getString("status"));
        assertEquals(3, win3.getInt("progress"));
        JSONObject playerData = new JSONObject(TestHost.awaitUnity("PlayerDataUpdated"));
        assertEquals("win3", playerData.getJSONArray("claimedMissions").getJSONObject(0).getString("missionId"));
        assertEquals(0, playerData.getJSONArray("claimedContainers").length());
        // The 50 comes from win3's first reward in the configuration.
        assertEquals(coins + 50, balance(host, 1));
        assertEquals("CLAIMED", new JSONArray(host.getUserAllMissionProgress()).getJSONObject(0).getString("status"));
    }

    @Test
    public void refusedUpdatesChangeNothing() throws Exception {
        PelradexUnityActivityWithAN host = initWithMissions();
        int coins = balance(host, 1);

        // A mission in progress cannot be claimed.
        host.updateMissionProgress("[{\"missionId\":\"collect100\",\"status\":\"IN_PROGRESS\",\"progress\":40}]", "Coins", null, null, null);
        TestHost.awaitUnity("MissionDataUpdated");
        TestHost.unityMessages().clear();
        host.claimMissionsReward("[{\"missionId\":\"collect100\"}]", "Mission Reward", null, null, null);
        // The claim is refused with a TransactionOperation error.
        assertEquals("TransactionOperation", new JSONObject(TestHost.awaitUnity("UserDataError")).getJSONObject("error").getString("name"));
        TestHost.idle();
        // The clear before the claim means any MissionDataUpdated here would have come from the
        // refused claim.
        assertNull(TestHost.lastUnity("MissionDataUpdated"));
        assertEquals("IN_PROGRESS", new JSONArray(host.getUserAllMissionProgress()).getJSONObject(0).getString("status"));
        assertEquals(coins, balance(host, 1));

        // An unknown container is refused with the whole update, and has no configuration.
        TestHost.unityMessages().clear();
        host.updateContainerAndMissionProgress("[{\"containerId\":\"nope\",\"status\":\"COMPLETED\"}]",
                "[{\"missionId\":\"chapter1\",\"status\":\"COMPLETED\"}]", "Story", null, null, null);
        TestHost.awaitUnity("UserDataError");
        TestHost.idle();
        assertEquals("[]", host.getUserAllContainerProgress());
        // Only collect100's progress exists; chapter1 was not recorded, even though only the
        // container was unknown.
        assertEquals(1, new JSONArray(host.getUserAllMissionProgress()).length());
        assertNull(PelradexSDK.getInstance(host).getContainerConfiguration("nope"));
        assertEquals(0, PelradexSDK.getInstance(host).getMissionsConfiguration("nope").size());
    }
}
