package io.pelradex.sdk.models.mission;

import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * One mission of a container from the mission configuration. Read from the server's "missions"
 * array with Gson.
 */
public class Mission {

    public String missionId;

    /**
     * A null containerId is only returned when all missions are asked for.
     */
    public String containerId;

    public String name;

    public String description;

    public ArrayList<Reward> rewards = new ArrayList<>();

    /**
     * Ids of the missions to complete before this one.
     */
    public ArrayList<String> prerequisites = new ArrayList<>();

    /**
     * Ids of the missions that unlock this one.
     */
    public ArrayList<String> unlockedBy = new ArrayList<>();
}
