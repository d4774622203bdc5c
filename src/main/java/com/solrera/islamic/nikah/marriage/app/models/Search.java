/*
 * A plain holder of eight text filters with no logic of its own. SearchResultFragment.newInstance
 * stores it in its arguments with putSerializable, onCreate reads it back, and getDataList passes
 * the value of every getter unchanged into the search call for each page it loads.
 */
package com.solrera.islamic.nikah.marriage.app.models;

import java.io.Serializable;

/**
 * The filters SearchOptionsActivity collects for SearchResultFragment, which receives them in a
 * Bundle. "" means no filter for that field; age_from and age_to stay null until the range bar
 * moves.
 */
public class Search implements Serializable {

    /**
     * All fields are text, ages included, because getDataList hands each one straight to
     * RestClientCached.get().search as a string argument.
     */
    private String name;
    private String gender;
    private String status;
    private String country;
    private String religion;
    private String language;
    /**
     * Null unless a setter ran; getDataList forwards it to the search call as it is.
     */
    private String age_from;
    private String age_to;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAge_from() {
        return age_from;
    }

    public void setAge_from(String age_from) {
        this.age_from = age_from;
    }

    public String getAge_to() {
        return age_to;
    }

    public void setAge_to(String age_to) {
        this.age_to = age_to;
    }
}
