package io.pelradex.sdk.models.mission;

import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * A group of missions from the mission configuration, with the rewards for claiming it once it is
 * completed. Read from the server's "containers" array with Gson.
 */
public class Container {

    public String containerId;

    public String name;

    public String description;

    /**
     * Empty by default, so a container without "rewards" gives an empty list.
     */
    public ArrayList<Reward> rewards = new ArrayList<>();
}
