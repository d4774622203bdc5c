/*
 * Holds the parsed reply of a validation request. Gson maps the JSON keys "is_success",
 * "exception" and "response" onto these fields, with the validation details in the nested Validate
 * object.
 */
package com.solrera.islamic.nikah.marriage.app.models.Subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateResponse {

    /**
     * The success flag is a String rather than a boolean, so checks against it must compare text.
     */
    @Expose
    @SerializedName("is_success")
    private String isSuccess;
    @Expose
    @SerializedName("exception")
    private String exception;
    /**
     * The nested Validate object stays null when the JSON has no "response" key.
     */
    @Expose
    @SerializedName("response")
    private Validate response;

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public Validate getResponse() {
        return response;
    }

    public void setResponse(Validate response) {
        this.response = response;
    }

}
