/*
 * Holds a ticket holder's details as seven plain strings: a name, an address split into street,
 * unit, ward, district and city, and a phone number. It is a mutable bean that is filled by one
 * constructor call and changed through setters. It is Serializable, so it can be serialized along
 * with an object that holds it.
 */
package com.lanvirix.checkin19.models;

import java.io.Serializable;

/**
 * The holder details of a ticket, read from the ticket's "holder_info" object.
 */
public class HolderInfoModel implements Serializable {

    // region Properties
    private String full_name;
    private String address;
    private String unit;
    private String ward;
    private String district;
    private String city;
    private String phone_number;
    // endregion

    // region Constructor
    public HolderInfoModel(String full_name, String address, String unit, String ward, String district, String city, String phone_number) {
        // Each argument goes through its setter rather than straight into the field, so a check
        // added to a setter also applies at construction. No setter checks anything now, so null
        // or empty values are stored as given.
        setFull_name(full_name);
        setAddress(address);
        setUnit(unit);
        setWard(ward);
        setDistrict(district);
        setCity(city);
        setPhone_number(phone_number);
    }
    // endregion

    // region Getter & Setter
    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
    // endregion
}
