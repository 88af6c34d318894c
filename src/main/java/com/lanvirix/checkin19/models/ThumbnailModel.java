package com.lanvirix.checkin19.models;

import java.io.Serializable;

public class ThumbnailModel implements Serializable {
    private String url;

    public ThumbnailModel(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return "https://service.example" + url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
