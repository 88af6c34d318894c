package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * One label/value row, as HolderInfoAdapter shows it, for example "Họ tên" and the holder's name.
 */
public class TempModel implements Serializable {

    // region Properties
    private String key;
    private String value;
    // endregion

    // region Constructor
    public TempModel(String key, String value) {
        setKey(key);
        setValue(value);
    }
    // endregion

    // region Getter & Setter
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    // endregion
}
