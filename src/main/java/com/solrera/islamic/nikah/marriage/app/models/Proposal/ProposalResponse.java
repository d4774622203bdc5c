/*
 * Wraps one Gson-decoded proposal reply in the same shape as the messaging reply: a numeric
 * success flag, an error text and a list of Proposal records under is_success, exception and
 * response.
 */
package com.solrera.islamic.nikah.marriage.app.models.Proposal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProposalResponse {

    @SerializedName("is_success")
    @Expose
    private Integer isSuccess;
    @SerializedName("exception")
    @Expose
    private String exception;

    @SerializedName("response")
    @Expose
    private List<Proposal> response = new ArrayList<Proposal>();

    /**
     * @return The isSuccess
     */
    public Integer getIsSuccess() {
        return isSuccess;
    }

    /**
     * @param isSuccess The is_success
     */
    public void setIsSuccess(Integer isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * @return The exception
     */
    public String getException() {
        return exception;
    }

    /**
     * @param exception The exception
     */
    public void setException(String exception) {
        this.exception = exception;
    }

    /**
     * @return The response
     */
    public List<Proposal> getResponse() {
        return response;
    }

    /**
     * @param response The response
     */
    public void setResponse(List<Proposal> response) {
        this.response = response;
    }
}
