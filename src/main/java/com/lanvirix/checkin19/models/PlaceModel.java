/*
 * Holds a place's id, name, raw timestamp strings and thumbnail, and offers each timestamp both as
 * stored text and parsed into a Joda LocalDateTime through Utils.stringToLocalDateTime.
 */
package com.lanvirix.checkin19.models;

import com.lanvirix.checkin19.common.Utils;

import java.io.Serializable;

import org.joda.time.LocalDateTime;

public class PlaceModel  implements Serializable {
    private String _id;
    private String name;
    private String createdAt;
    private String updatedAt;

    private ThumbnailModel thumbnail;


    public PlaceModel() {
        setId(_id);
        setName(name);
        setCreatedAt(createdAt);
        setUpdatedAt(updatedAt);
    }

    /**
     * Assigns the fields directly, unlike the setter-based constructors of the other models.
     */
    public PlaceModel(String _id, String name, String createdAt, String updatedAt, ThumbnailModel thumbnail) {
        this._id = _id;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return _id;
    }
    public void setId(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the text exactly as stored, for callers that need the original string rather than a
     * parsed date.
     */
    public String getCreatedAtString() {
        return createdAt;
    }
    /**
     * Parses the string again on every call, so code that reads the value repeatedly should keep
     * the result; the stored string itself never changes here.
     */
    public LocalDateTime getCreatedAt() {
        return Utils.stringToLocalDateTime(createdAt);
    }
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAtString() {
        return updatedAt;
    }
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    public LocalDateTime getUpdatedAt() {
        return Utils.stringToLocalDateTime(updatedAt);
    }

    public ThumbnailModel getThumbnail() { return thumbnail; }
    public void setThumbnail(ThumbnailModel thumbnail) { this.thumbnail = thumbnail; }
}
