/*
 * Stores a user as a Realm object keyed by email, with Gson mapping first_name and last_name from
 * JSON onto the two name fields. The numeric id is an ordinary field, so only email decides which
 * stored row a User matches.
 */
package com.zalsarix.musicalbead.model.dao;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {

    /**
     * Primary key, so there is at most one stored User per email.
     */
    @PrimaryKey
    private String email;
    /**
     * Without these annotations Gson would read and write the JSON keys firstName and lastName
     * instead.
     */
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String picture;
    private String username;
    /**
     * Plain int with no key constraint; two stored users may share an id.
     */
    private int id;
    private String password1;
    private String password2;

    public User() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String aEmail) {
        this.email = aEmail;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String aFirst_name) {
        this.firstName = aFirst_name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String aLast_name) {
        this.lastName = aLast_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String aUsername) {
        this.username = aUsername;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPassword1() {
        return password1;
    }

    public void setPassword1(String password1) {
        this.password1 = password1;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }
}
