package com.solrera.islamic.nikah.marriage.app.models.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Same envelope shape as ProposalResponse, carrying User items. quick_search_new, delMessages and
 * blockUser answer with it; the last two send only is_success.
 */
public class UserResponse {

    /**
     * Null when the key is absent, so unboxing it for a comparison throws NullPointerException.
     */
    @SerializedName("is_success")
    @Expose
    private Integer isSuccess;
    @SerializedName("exception")
    @Expose
    private String exception;

    /**
     * Empty when "response" is absent, but an explicit JSON null leaves it null.
     */
    @SerializedName("response")
    @Expose
    private List<User> response = new ArrayList<User>();

    public Integer getIsSuccess() {
        return isSuccess;
    }

    public List<User> getResponse() {
        return response;
    }
}
