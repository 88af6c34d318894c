package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * The owner account typed on the first registration screen. AuthenWithEmailHelper sends it as
 * "full_name", "email" and "password".
 */
public class SignUpModel implements Serializable {

    // region Properties
    private String fullName;
    private String email;
    private String password;
    // endregion

    // region Constructor
    public SignUpModel(String fullName, String email, String password) {
        setFullName(fullName);
        setEmail(email);
        setPassword(password);
    }
    // endregion

    // region Getter & Setter
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    // endregion
}
