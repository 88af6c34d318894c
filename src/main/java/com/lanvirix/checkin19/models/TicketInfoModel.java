/*
 * Holds a ticket's id, number, status and holder_status, a holder string and a HolderInfoModel,
 * timestamp strings, and last_checkin_time and last_checkin_place. All values are kept exactly as
 * given; nothing here parses dates or checks the status values.
 */
package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * Serializable, so HolderInfoModel must be Serializable as well; otherwise writing out an instance
 * whose holder_info is non-null throws NotSerializableException.
 */
public class TicketInfoModel implements Serializable {
    // region Properties
    private String _id;
    private String ticket_number;
    private String status;
    private String holder_status;

    /**
     * holder and holder_info sit side by side, the first a plain string and the second an object.
     * They are set independently, and nothing here keeps the two consistent.
     */
    private String holder;
    private HolderInfoModel holder_info;
    private String createdAt;
    private String updatedAt;

    // extension
    private String last_checkin_time;
    private String last_checkin_place;

    //endregion

    // region Constructor
    public TicketInfoModel(String _id, String ticket_number, String status, String holder_status, String holder, HolderInfoModel holder_info, String createdAt, String updatedAt, String last_checkin_time, String last_checkin_place) {
        // Every field, including the two last-check-in values, goes through its setter, so a
        // change made to a setter also takes effect at construction.
        set_id(_id);
        setTicket_number(ticket_number);
        setStatus(status);
        setHolder_status(holder_status);
        setHolder(holder);
        setHolder_info(holder_info);
        setCreatedAt(createdAt);
        setUpdatedAt(updatedAt);
        setLast_checkin_time(last_checkin_time);
        setLast_checkin_place(last_checkin_place);
    }
    // endregion

    // region Getter & Setter
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTicket_number() {
        return ticket_number;
    }

    public void setTicket_number(String ticket_number) {
        this.ticket_number = ticket_number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHolder_status() {
        return holder_status;
    }

    public void setHolder_status(String holder_status) {
        this.holder_status = holder_status;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    /**
     * Returns the stored object itself, so any change the caller makes to it shows up in this
     * ticket.
     */
    public HolderInfoModel getHolder_info() {
        return holder_info;
    }

    public void setHolder_info(HolderInfoModel holder_info) {
        this.holder_info = holder_info;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getLast_checkin_time() {
        return last_checkin_time;
    }

    public void setLast_checkin_time(String last_checkin_time) {
        this.last_checkin_time = last_checkin_time;
    }

    public String getLast_checkin_place() {
        return last_checkin_place;
    }

    public void setLast_checkin_place(String last_checkin_place) {
        this.last_checkin_place = last_checkin_place;
    }
    // endregion
}
