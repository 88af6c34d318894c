/*
 * Holds one check-in record as plain fields: ticket, place, time, moderator and a first-check-in
 * flag. The timestamps are kept as raw strings; unlike PlaceModel, nothing here parses them.
 */
package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * Serializable, so an instance together with its String and boolean fields can be written out as a
 * single object through Java serialization.
 */
public class CheckInInfoModel implements Serializable {

    // region Properties
    private String _id;
    private String ticket;
    private String checkin_place;
    private String checkin_time;
    private String moderator;
    private String createdAt;
    private String updatedAt;
    private boolean is_first_checkin;
    // endregion

    // region Constructor
    public CheckInInfoModel(String _id, String ticket, String checkin_place, String checkin_time, String moderator, String createdAt, String updatedAt, boolean is_first_checkin) {
        // The constructor assigns through each setter instead of setting fields directly, so any
        // validation later added to a setter also applies at construction.
        set_id(_id);
        setTicket(ticket);
        setCheckin_place(checkin_place);
        setCheckin_time(checkin_time);
        setModerator(moderator);
        setCreatedAt(createdAt);
        setUpdatedAt(updatedAt);
        setIs_first_checkin(is_first_checkin);
    }
    // endregion

    // region Getter & Setter
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCheckin_place() {
        return checkin_place;
    }

    public void setCheckin_place(String checkin_place) {
        this.checkin_place = checkin_place;
    }

    public String getCheckin_time() {
        return checkin_time;
    }

    public void setCheckin_time(String checkin_time) {
        this.checkin_time = checkin_time;
    }

    public String getModerator() {
        return moderator;
    }

    public void setModerator(String moderator) {
        this.moderator = moderator;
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

    /**
     * The getter is named isIs_first_checkin because it follows the bean pattern of "is" plus the
     * field name is_first_checkin.
     */
    public boolean isIs_first_checkin() {
        return is_first_checkin;
    }

    public void setIs_first_checkin(boolean is_first_checkin) {
        this.is_first_checkin = is_first_checkin;
    }
    // endregion
}
