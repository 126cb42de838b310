package io.pelradex.sdk.mission;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the mission configuration (containers and their missions) the server last sent, kept in
 * storage so it is there on the next start.
 */
public class MissionConfigurationManager {

    private static final String MISSION_CONFIG = "missionConfiguration";

    /**
     * The context passed on the first getInstance call is kept. Later contexts are ignored.
     */
    private static MissionConfigurationManager mInstance = null;
    private Context context;
    private MissionConfiguration configuration;

    /**
     * The "missionConfig" answer: {"containers": [...], "missions": [...]}.
     */
    private static class MissionConfiguration {
        ArrayList<Container> containers = new ArrayList<>();
        ArrayList<Mission> missions = new ArrayList<>();
    }

    private MissionConfigurationManager(Context context) {
        this.context = context;
    }

    public static synchronized MissionConfigurationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MissionConfigurationManager(context);
        }
        return mInstance;
    }

    public void requestMissionConfig() {
        Event event = new Event(context);
        event.setName("requestMissionConfig");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The answer is stored only after it parses. An unreadable answer keeps the previous
     * configuration in memory and in storage.
     */
    public void processResponse(ResponseEvent responseEvent) {
        String json = responseEvent.getData().toString();
        try {
            configuration = PelradexSDK.getInstance(context).getGson().fromJson(json, MissionConfiguration.class);
        } catch (JsonSyntaxException e) {
            LoggingUtil.e("Mission configuration could not be read: " + e.getMessage());
            return;
        }
        PelradexSDK.getInstance(context).getStorageUtil().putString(MISSION_CONFIG, json);
        PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationAvailable();
    }

    /**
     * Clears both memory and storage, so the getters return empty results until the next answer
     * arrives.
     */
    public void resetMissionConfiguration() {
        configuration = null;
        PelradexSDK.getInstance(context).getStorageUtil().remove(MISSION_CONFIG);
    }

    /**
     * Returns the configuration, empty when none has been received yet.
     */
    private MissionConfiguration getConfiguration() {
        // Parsed from storage on first use, then cached.
        if (configuration == null) {
            String json = PelradexSDK.getInstance(context).getStorageUtil().getString(MISSION_CONFIG, null);
            if (json == null) {
                // This empty result is not cached, so a configuration stored later is still picked
                // up.
                return new MissionConfiguration();
            }
            configuration = PelradexSDK.getInstance(context).getGson().fromJson(json, MissionConfiguration.class);
        }
        return configuration;
    }

    /**
     * Returns the held list, not a copy, so changes made by the caller alter the configuration.
     */
    public ArrayList<Container> getContainersConfiguration() {
        return getConfiguration().containers;
    }

    /**
     * Returns the container, or null when the configuration has no container with this id.
     */
    public Container getContainerConfiguration(String containerId) {
        for (Container container : getConfiguration().containers) {
            if (container.containerId.equals(containerId)) {
                return container;
            }
        }
        return null;
    }

    /**
     * Returns the missions of the container, or all missions when containerId is null.
     */
    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        // A new list that holds the same Mission objects as the configuration.
        ArrayList<Mission> missions = new ArrayList<>();
        for (Mission mission : getConfiguration().missions) {
            // A mission with a null containerId is only returned when containerId is null.
            if (containerId == null || containerId.equals(mission.containerId)) {
                missions.add(mission);
            }
        }
        return missions;
    }

    /**
     * Returns the missions that have all the given missions among their prerequisites (all
     * missions when the list is null or empty).
     */
    public ArrayList<Mission> getMissionsConfigurationWithPrerequisites(ArrayList<String> prerequisites) {
        ArrayList<Mission> missions = new ArrayList<>();
        for (Mission mission : getConfiguration().missions) {
            if (containsAll(mission.prerequisites, prerequisites)) {
                missions.add(mission);
            }
        }
        return missions;
    }

    /**
     * Returns the missions unlocked by all the given missions (all missions when the list is null
     * or empty).
     */
    public ArrayList<Mission> getMissionsConfigurationWithUnlocks(ArrayList<String> unlockedBy) {
        ArrayList<Mission> missions = new ArrayList<>();
        for (Mission mission : getConfiguration().missions) {
            if (containsAll(mission.unlockedBy, unlockedBy)) {
                missions.add(mission);
            }
        }
        return missions;
    }

    /**
     * Returns the mission, or null when the configuration has no mission with this id.
     */
    public Mission getMissionConfiguration(String missionId) {
        for (Mission mission : getConfiguration().missions) {
            if (mission.missionId.equals(missionId)) {
                return mission;
            }
        }
        return null;
    }

    /**
     * For example, ids ["m1", "m2"] with wanted ["m1"] match, but wanted ["m1", "m3"] does not. An
     * empty wanted list matches only when ids is not null.
     */
    private static boolean containsAll(List<String> ids, List<String> wanted) {
        return wanted == null || (ids != null && ids.containsAll(wanted));
    }
}
