package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An event sent to the backend: its name, the default parameters ("data", added by EventManager)
 * and the game's own parameters ("customData"). Events are persisted with Gson, so the context is
 * transient and a restored event is a plain Event.
 */
public class Event {

    /**
     * Gson skips transient fields, so an event read back from storage has no context.
     */
    protected transient Context context;

    private String name;
    private JsonObject data = new JsonObject();
    public JsonObject customData = new JsonObject();
    private long timestamp;
    private boolean queued;
    /**
     * Not part of toJson, so the id never reaches the request body.
     */
    private long eventId;

    public Event(Context context) {
        this.context = context;
        // Creation time, sent as "ts". It is not reset when a queued event is sent later.
        this.timestamp = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * A key added again replaces its earlier value.
     */
    public void addData(String key, String value) {
        data.addProperty(key, value);
    }

    public void addData(String key, long value) {
        data.addProperty(key, value);
    }

    /**
     * org.json values are copied by reparsing their JSON text. A null value becomes JSON null.
     */
    public void addData(String key, JSONObject value) {
        data.add(key, toJsonElement(value));
    }

    public void addData(String key, JSONArray value) {
        data.add(key, toJsonElement(value));
    }

    public void addCustomData(String key, String value) {
        customData.addProperty(key, value);
    }

    public void addCustomData(String key, int value) {
        customData.addProperty(key, value);
    }

    public void addCustomData(String key, boolean value) {
        customData.addProperty(key, value);
    }

    public void addCustomData(String key, double value) {
        customData.addProperty(key, value);
    }

    public void addCustomData(String key, long value) {
        customData.addProperty(key, value);
    }

    public void addCustomData(String key, JSONObject value) {
        customData.add(key, toJsonElement(value));
    }

    public void addCustomData(String key, JSONArray value) {
        customData.add(key, toJsonElement(value));
    }

    /**
     * Returns the custom value as a string (objects and arrays as JSON text), or null when the key
     * is absent or JSON null.
     */
    public String getCustomDataAsString(String key) {
        JsonElement value = customData.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // For example, the number 5 gives "5" and {"a":1} gives "{\"a\":1}".
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * Returns the custom value as a boolean (also "true"/"false" strings); false when absent.
     */
    public boolean getCustomDataAsBoolean(String key) {
        JsonElement value = customData.get(key);
        // Objects, arrays and JSON null give false. A string counts as true only for "true",
        // ignoring case, and a number such as 1 gives false.
        if (value == null || !value.isJsonPrimitive()) {
            return false;
        }
        return value.getAsBoolean();
    }

    /**
     * Called when the event could not be sent and was parked until the network is back.
     */
    public void handleNetworkError(Context context) {
    }

    /**
     * The request body sent to the backend.
     */
    public JsonObject toJson() {
        // data and customData are added as the same objects, not copies, so later additions to the
        // event also appear in a body already returned.
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.add("data", data);
        json.add("customData", customData);
        json.addProperty("ts", timestamp);
        json.addProperty("queued", queued);
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Relies on toString() of an org.json value being its JSON text.
     */
    private static JsonElement toJsonElement(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        return JsonParser.parseString(value.toString());
    }
}
