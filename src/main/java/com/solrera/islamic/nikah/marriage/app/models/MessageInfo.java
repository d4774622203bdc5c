/*
 * Plain holder for one message between two users: sender and receiver ids, names and image values,
 * the text, its send time as a string, and whether the current user sent it. Each getter returns
 * its field exactly as set; nothing is derived, checked or parsed here.
 */
package com.solrera.islamic.nikah.marriage.app.models;

import java.io.Serializable;

/**
 * One message as the inbox, the conversation and the sent-proposals list show it. Serializable
 * because ConversationFragment receives it in a Bundle. isSentByMe picks the side of the
 * conversation bubble.
 */
public class MessageInfo implements Serializable {

    /**
     * The ids are kept as strings as given; nothing in this class compares them with the current
     * user.
     */
    private String senderID;
    private String receiverID;
    private String senderName;
    private String receiverName;
    private String senderImage;
    private String receiverImage;
    private String message;
    /**
     * Kept as text exactly as given; nothing here parses or formats it.
     */
    private String messageTimeSent;
    /**
     * False until setIsSentByMe is called, so a message counts as not sent by the current user
     * unless marked.
     */
    private boolean isSentByMe;

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public String getReceiverImage() {
        return receiverImage;
    }

    public void setReceiverImage(String receiverImage) {
        this.receiverImage = receiverImage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageTimeSent() {
        return messageTimeSent;
    }

    public void setMessageTimeSent(String messageTimeSent) {
        this.messageTimeSent = messageTimeSent;
    }

    public boolean getIsSentByMe() {
        return isSentByMe;
    }

    public void setIsSentByMe(boolean isSentByMe) {
        this.isSentByMe = isSentByMe;
    }
}
