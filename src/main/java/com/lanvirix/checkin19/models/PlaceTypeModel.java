package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * A kind of place an owner can register, read from the "data" list of the place types endpoint.
 * Its _id is sent as the new place's placeType.
 */
public class PlaceTypeModel implements Serializable {

    // region Properties
    private String _id;
    private String name;
    // endregion

    // region Constructor
    public PlaceTypeModel(String _id, String name) {
        set_id(_id);
        setName(name);
    }
    // endregion

    // region Getter & Setter
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    // endregion
}
