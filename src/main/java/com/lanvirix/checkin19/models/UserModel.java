/*
 * Holds a user's profile: id, role, email, full name, timestamp strings, an owned place and a list
 * of places. UserPreferences converts it to and from JSON with Gson, which by default uses the
 * field names as JSON keys, so renaming a field changes the format of the saved profile.
 */
package com.lanvirix.checkin19.models;

import com.lanvirix.checkin19.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.LocalDateTime;

/**
 * Serializable, which requires PlaceModel and ThumbnailModel, reached through owner_place and
 * places, to be Serializable too.
 */
public class UserModel implements Serializable {
    // MARK: - Properties
    private String id;
    private String email;
    private String full_name;

    /**
     * Starts out as an empty list, but the constructor replaces it with whatever value is passed
     * in, null included.
     */
    private ArrayList<PlaceModel> places = new ArrayList<>();

    private String role;
    private PlaceModel owner_place;
    private String createdAt;
    private String updatedAt;
    // MARK: - Constructor
    public UserModel(String id, String role, String email, String full_name, String createdAt, String updatedAt, PlaceModel owner_place, ArrayList<PlaceModel> places) {
        setId(id);
        setRole(role);
        setEmail(email);
        setFull_name(full_name);
        setCreatedAt(createdAt);
        setUpdatedAt(updatedAt);
        setOwner_place(owner_place);
        setPlaces(places);
    }

    // MARK: - Getter & Setter

    public String getId() {
        return id;
    }
    public void setId(String _id) {
        this.id = _id;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getFull_name() {
        return full_name;
    }
    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getCreatedAtString() {
        return createdAt;
    }

    /**
     * Parses createdAt on every call through Utils.stringToLocalDateTime, while getCreatedAtString
     * returns the unparsed text.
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

    public LocalDateTime getUpdatedAt() {
        return Utils.stringToLocalDateTime(updatedAt);
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the live list, so adding to it or removing from it changes this user's places
     * directly.
     */
    public ArrayList<PlaceModel> getPlaces() {
        return places;
    }

    public void setPlaces(ArrayList<PlaceModel> places) {
        this.places = places;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public PlaceModel getOwner_place() {
        return owner_place;
    }

    public void setOwner_place(PlaceModel owner_place) {
        this.owner_place = owner_place;
    }
}
