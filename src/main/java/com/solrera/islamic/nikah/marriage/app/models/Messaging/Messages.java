/*
 * Holds one message as Gson decodes it from the server, plus extra fields that the JSON mapping
 * does not name, which callers fill through setters. The annotated fields take their JSON keys
 * from @SerializedName exactly as spelled: renaming a Java field keeps the mapping, but changing
 * the key string breaks it. Every value is stored and returned as given, with no parsing or
 * checks. Implementing Serializable lets a whole instance, the extra fields included, be written
 * out with Java serialization.
 */
package com.solrera.islamic.nikah.marriage.app.models.Messaging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Messages implements Serializable {

    /**
     * MsgID is text, not a number, so two IDs must be compared with equals rather than by numeric
     * value; SenderID and ReceiverID follow the same rule.
     */
    @SerializedName("MsgID")
    @Expose
    private String MsgID;
    @SerializedName("Title")
    @Expose
    private String Title;
    @SerializedName("Body")
    @Expose
    private String Body;
    @SerializedName("SenderID")
    @Expose
    private String SenderID;
    @SerializedName("ReceiverID")
    @Expose
    private String ReceiverID;
    /**
     * RViewed, SDeleted and RDeleted stay raw strings with no conversion to boolean here, so any
     * test on them compares text.
     */
    @SerializedName("RViewed")
    @Expose
    private String RViewed;
    @SerializedName("SDeleted")
    @Expose
    private String SDeleted;
    @SerializedName("RDeleted")
    @Expose
    private String RDeleted;
    /**
     * Typed Object, so Gson fills it with whatever JSON type arrives: null, a String, a Double for
     * a number, or a map or list for nested JSON. Callers must check the type before casting, and
     * SDDate and RDDate below behave the same.
     */
    @SerializedName("RVDate")
    @Expose
    private Object RVDate;
    @SerializedName("SDDate")
    @Expose
    private Object SDDate;
    @SerializedName("RDDate")
    @Expose
    private Object RDDate;
    /**
     * CreatedDate stays the raw server string; no date parsing happens in this class.
     */
    @SerializedName("CreatedDate")
    @Expose
    private String CreatedDate;

    Boolean isSentByMe;
    Boolean isSent;
    String senderName;
    String receiverName;
    String senderImage;
    String receiverImage;
    /**
     * LocalMsgID is separate from MsgID; nothing here links the two or copies one into the other.
     */
    String LocalMsgID;

    /**
     * status is a free-form string, with no allowed values enforced in this class.
     */
    String status;

    /**
     * 
     * @return
     *     The MsgID
     */
    public String getMsgID() {
        return MsgID;
    }

    /**
     * 
     * @param MsgID
     *     The MsgID
     */
    public void setMsgID(String MsgID) {
        this.MsgID = MsgID;
    }

    /**
     * 
     * @return
     *     The Title
     */
    public String getTitle() {
        return Title;
    }

    /**
     * 
     * @param Title
     *     The Title
     */
    public void setTitle(String Title) {
        this.Title = Title;
    }

    /**
     * 
     * @return
     *     The Body
     */
    public String getBody() {
        return Body;
    }

    /**
     * 
     * @param Body
     *     The Body
     */
    public void setBody(String Body) {
        this.Body = Body;
    }

    /**
     * 
     * @return
     *     The SenderID
     */
    public String getSenderID() {
        return SenderID;
    }

    /**
     * 
     * @param SenderID
     *     The SenderID
     */
    public void setSenderID(String SenderID) {
        this.SenderID = SenderID;
    }

    /**
     * 
     * @return
     *     The ReceiverID
     */
    public String getReceiverID() {
        return ReceiverID;
    }

    /**
     * 
     * @param ReceiverID
     *     The ReceiverID
     */
    public void setReceiverID(String ReceiverID) {
        this.ReceiverID = ReceiverID;
    }

    /**
     * 
     * @return
     *     The RViewed
     */
    public String getRViewed() {
        return RViewed;
    }

    /**
     * 
     * @param RViewed
     *     The RViewed
     */
    public void setRViewed(String RViewed) {
        this.RViewed = RViewed;
    }

    /**
     * 
     * @return
     *     The SDeleted
     */
    public String getSDeleted() {
        return SDeleted;
    }

    /**
     * 
     * @param SDeleted
     *     The SDeleted
     */
    public void setSDeleted(String SDeleted) {
        this.SDeleted = SDeleted;
    }

    /**
     * 
     * @return
     *     The RDeleted
     */
    public String getRDeleted() {
        return RDeleted;
    }

    /**
     * 
     * @param RDeleted
     *     The RDeleted
     */
    public void setRDeleted(String RDeleted) {
        this.RDeleted = RDeleted;
    }

    /**
     * 
     * @return
     *     The RVDate
     */
    public Object getRVDate() {
        return RVDate;
    }

    /**
     * 
     * @param RVDate
     *     The RVDate
     */
    public void setRVDate(Object RVDate) {
        this.RVDate = RVDate;
    }

    /**
     * 
     * @return
     *     The SDDate
     */
    public Object getSDDate() {
        return SDDate;
    }

    /**
     * 
     * @param SDDate
     *     The SDDate
     */
    public void setSDDate(Object SDDate) {
        this.SDDate = SDDate;
    }

    /**
     * 
     * @return
     *     The RDDate
     */
    public Object getRDDate() {
        return RDDate;
    }

    /**
     * 
     * @param RDDate
     *     The RDDate
     */
    public void setRDDate(Object RDDate) {
        this.RDDate = RDDate;
    }

    /**
     * 
     * @return
     *     The CreatedDate
     */
    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * 
     * @param CreatedDate
     *     The CreatedDate
     */
    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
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

    /**
     * Returns the boxed value, which is null until setSentByMe is called, so using it directly as
     * an if condition can throw on unboxing; getSent behaves the same way.
     */
    public Boolean getSentByMe() {
        return isSentByMe;
    }

    public void setSentByMe(Boolean sentByMe) {
        isSentByMe = sentByMe;
    }

    public Boolean getSent() {
        return isSent;
    }

    public void setSent(Boolean sent) {
        isSent = sent;
    }

    public String getLocalMsgID() {
        return LocalMsgID;
    }

    public void setLocalMsgID(String localMsgID) {
        LocalMsgID = localMsgID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
