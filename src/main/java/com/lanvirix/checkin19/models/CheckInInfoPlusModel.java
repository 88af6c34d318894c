package com.lanvirix.checkin19.models;

/**
 * A check-in or checkout record as the server returns it under "data", with the server's success
 * message and an optional warning. warning stays null when the server sends none.
 */
public class CheckInInfoPlusModel extends CheckInInfoModel {

    // region Properties
    private String message;
    private String warning;
    // endregion

    // region Constructor
    public CheckInInfoPlusModel(String _id, String ticket, String checkin_place, String checkin_time, String moderator, String createdAt, String updatedAt, boolean is_first_checkin, String message, String warning) {
        super(_id, ticket, checkin_place, checkin_time, moderator, createdAt, updatedAt, is_first_checkin);
        setMessage(message);
        setWarning(warning);
    }
    // endregion

    // region Getter & Setter
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }
    // endregion
}
