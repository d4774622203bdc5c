/*
 * Carries one Gson-decoded reply: a numeric success flag, an error text and a list of Messages.
 * Callers read these through plain getters and setters.
 */
package com.solrera.islamic.nikah.marriage.app.models.Messaging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageResponse {

    @SerializedName("is_success")
    @Expose
    private Integer isSuccess;
    @SerializedName("exception")
    @Expose
    private String exception;
    @SerializedName("response")
    @Expose
    private List<Messages> response = new ArrayList<Messages>();

    /**
     * 
     * @return
     *     The isSuccess
     */
    public Integer getIsSuccess() {
        return isSuccess;
    }

    /**
     * 
     * @param isSuccess
     *     The is_success
     */
    public void setIsSuccess(Integer isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * 
     * @return
     *     The exception
     */
    public String getException() {
        return exception;
    }

    /**
     * 
     * @param exception
     *     The exception
     */
    public void setException(String exception) {
        this.exception = exception;
    }

    /**
     * 
     * @return
     *     The response
     */
    public List<Messages> getResponse() {
        return response;
    }

    /**
     * 
     * @param response
     *     The response
     */
    public void setResponse(List<Messages> response) {
        this.response = response;
    }
}
