package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;

/**
 * The container and mission progress entries changed by one update or claim.
 */
public class UpdatedMissionData {

    private ArrayList<ContainerProgress> containerProgressList;
    private ArrayList<MissionProgress> missionProgressList;

    /**
     * The lists are kept as given, not copied: a null stays null, and later changes by the caller
     * show here.
     */
    public UpdatedMissionData(ArrayList<ContainerProgress> containerProgressList, ArrayList<MissionProgress> missionProgressList) {
        this.containerProgressList = containerProgressList;
        this.missionProgressList = missionProgressList;
    }

    public ArrayList<ContainerProgress> getContainerProgressList() {
        return containerProgressList;
    }

    public ArrayList<MissionProgress> getMissionProgressList() {
        return missionProgressList;
    }
}
