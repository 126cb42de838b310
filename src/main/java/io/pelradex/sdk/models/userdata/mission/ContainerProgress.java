package io.pelradex.sdk.models.userdata.mission;

import io.pelradex.sdk.userdata.missiondata.MissionDataManager;

/**
 * The player's progress on one container, e.g. {"containerId":"daily","status":"COMPLETED"}.
 */
public class ContainerProgress {

    public String containerId;

    /**
     * In JSON, status is the enum constant's name, as in the example above.
     */
    public MissionDataManager.Status status;
}
