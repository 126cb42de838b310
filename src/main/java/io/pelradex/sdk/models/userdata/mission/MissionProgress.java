package io.pelradex.sdk.models.userdata.mission;

import io.pelradex.sdk.userdata.missiondata.MissionDataManager;

/**
 * The player's progress on one mission, e.g. {"missionId":"win3","status":"IN_PROGRESS","progress":2}.
 * progress is the game's own count towards the mission.
 */
public class MissionProgress {

    public String missionId;

    public MissionDataManager.Status status;

    /**
     * Stays 0 when the JSON has no "progress".
     */
    public int progress;
}
