package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * One help contact: a district or office name and its phone number.
 */
public class ContactModel implements Serializable {

    // region Properties
    private String name;
    private String phone;
    // endregion

    // region Constructor
    public ContactModel(String name, String phone) {
        setName(name);
        setPhone(phone);
    }
    // endregion

    // region Getter & Setter
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    // endregion
}
