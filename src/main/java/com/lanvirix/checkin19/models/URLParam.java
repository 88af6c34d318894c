package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * One name/value pair of a URL query string. Utils.makeURLParams encodes and joins them.
 */
public class URLParam implements Serializable {

    // region Properties
    private String name;
    private String value;
    // endregion

    // region Constructor
    public URLParam(String name, String value) {
        setName(name);
        setValue(value);
    }
    // endregion

    // region Getter & Setter
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    // endregion
}
