/*
 * Gson-mapped holder for a ticket and its "expires_at" value, which is kept as an unparsed string.
 * Both getters turn null into an empty string, so a missing key reads as empty. The setters store
 * values as given, including null.
 */
package com.dratavia.kidreading.basic.bean;

import com.google.gson.annotations.SerializedName;

public class TicketModel {
    @SerializedName("ticket")
    private String ticket;

    @SerializedName("expires_at")
    private String expiresAt;


    public TicketModel(String ticket, String expiresAt) {
        this.ticket = ticket;
        this.expiresAt = expiresAt;
    }

    public String getExpiresAt() {
        return expiresAt == null ? "" : expiresAt;
    }

    public String getTicket() {
        return ticket == null ? "" : ticket;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }


    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
