package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * A ward with its number, for example "430101" for "Hải Châu 1". The number is sent as the new
 * place's wardNumber.
 */
public class WardModel implements Serializable {

    // region Properties
    private String id;
    private String name;
    // endregion

    // region Constructor
    public WardModel(String id, String name) {
        setId(id);
        setName(name);
    }
    // endregion

    // region Getter & Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    // endregion
}
