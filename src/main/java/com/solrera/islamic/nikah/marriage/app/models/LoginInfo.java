package com.solrera.islamic.nikah.marriage.app.models;

import java.io.Serializable;

/**
 * The signed-in account as the app keeps it: AppPreferences stores it as JSON, and
 * ProfileReviewFragment receives it in a Bundle. Every field is text and null until set; name is
 * "first last" and profile_pic a full image URL.
 */
public class LoginInfo implements Serializable {

    private String user_id;
    private String name;
    private String email;
    private String password;
    private String profile_pic;
    private String date_joined;
    private String country;
    private String city;
    private String gender;
    private String birthYear;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getDate_joined() {
        return date_joined;
    }

    public void setDate_joined(String date_joined) {
        this.date_joined = date_joined;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }
}
