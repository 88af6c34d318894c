package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * The credentials typed on the sign-in screen. AuthenWithEmailHelper sends them as "email" and
 * "password".
 */
public class LoginModel implements Serializable {

    // region Properties
    private String email;
    private String password;
    // endregion

    // region Constructor
    public LoginModel(String email, String password) {
        setEmail(email);
        setPassword(password);
    }
    // endregion

    // region Getter & Setter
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
