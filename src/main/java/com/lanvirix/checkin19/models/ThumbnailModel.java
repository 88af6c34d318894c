/*
 * Stores a relative image path and returns it with Constants.URL_Root prepended, so a stored
 * "img/a.png" reads back as URL_Root + "img/a.png".
 */
package com.lanvirix.checkin19.models;

import com.lanvirix.checkin19.common.Constants;

import java.io.Serializable;

public class ThumbnailModel implements Serializable {
    private String url;

    public ThumbnailModel(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return Constants.URL_Root + url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
