/*
 * Holds one stored pingback: a nullable Long id that TraceModelDao fills after insert, and the
 * JSONObject payload kept in the PINGBACK column. The no-arg constructor and setters let the DAO
 * refill an existing instance.
 */
package com.dratavia.kidreading.pingback.bean;

import org.json.JSONObject;

public class TraceModel {

    private Long id;

    private JSONObject pingback;

    public TraceModel(Long id, JSONObject pingback) {
        this.id = id;
        this.pingback = pingback;
    }

    public Long getId() {
        return this.id;
    }

    public JSONObject getPingback() {
        return this.pingback;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPingback(JSONObject pingback) {
        this.pingback = pingback;
    }

    @Override
    public String toString() {
        return "TraceModel{" +
                "id=" + id +
                ", pingback=" + pingback +
                '}';
    }

    public TraceModel() {
    }
}
