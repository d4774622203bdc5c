/*
 * Holds one profile as Gson builds it from a search page, then lets SearchResultFragment rewrite
 * parts of it. DefaultPhoto is replaced with what Utils.setDefaultPhoto returns for itself and
 * photoUrl, photo1 to photo6 get the server root prepended, and the two local flags are filled
 * from UserInfoDBClass by UserID. Gson writes the annotated fields directly by reflection, so keys
 * that have only a getter here (BDay, BMonth, RStatus, photo_url) are still read from the JSON.
 * After that the object is the row the search list shows.
 */
package com.solrera.islamic.nikah.marriage.app.models.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one profile as quick_search_new returns it: the profile keys of Proposal without
 * the proposal_* ones, plus publish_status ("1" shown, "2" hidden). Serializable because
 * DetailPageFragment carries it in a Bundle. Values arrive as text; dob is typed Object as in
 * Proposal.
 */
public class User implements Serializable {

    /**
     * The search page does not use this for its local lookups; the favourite and proposal checks
     * go by UserID.
     */
    @SerializedName("ProfileID")
    @Expose
    private String ProfileID;
    /**
     * The key SearchResultFragment passes to UserInfoDBClass.isFavourite and isProposalSent, so a
     * missing UserID reaches both lookups as null.
     */
    @SerializedName("UserID")
    @Expose
    private String UserID;
    @SerializedName("Fname")
    @Expose
    private String Fname;
    @SerializedName("Lname")
    @Expose
    private String Lname;
    @SerializedName("Gender")
    @Expose
    private String Gender;
    /**
     * BDay and BMonth have no setters, so only Gson fills them and app code can read them but not
     * change them.
     */
    @SerializedName("BDay")
    @Expose
    private String BDay;
    @SerializedName("BMonth")
    @Expose
    private String BMonth;
    @SerializedName("BYear")
    @Expose
    private String BYear;
    /**
     * Typed Object, so Gson keeps whatever JSON type arrives: a string stays a String, a number
     * becomes a Double, and null stays null. Check the type before using it.
     */
    @SerializedName("dob")
    @Expose
    private Object dob;
    /**
     * Text, so comparing ages as strings orders them by characters: "9" sorts after "10". Parse
     * the value to a number before comparing or sorting.
     */
    @SerializedName("Age")
    @Expose
    private String Age;
    @SerializedName("CreatedBy")
    @Expose
    private String CreatedBy;
    /**
     * Like every profile field here, this stays null when its key is missing from the JSON,
     * because Gson leaves absent keys at the field default.
     */
    @SerializedName("MaritalStatus")
    @Expose
    private String MaritalStatus;
    @SerializedName("Children")
    @Expose
    private String Children;
    /**
     * Height and Weight are kept exactly as the server sent them; no unit handling or number
     * parsing happens in this class.
     */
    @SerializedName("Height")
    @Expose
    private String Height;
    @SerializedName("Weight")
    @Expose
    private String Weight;
    @SerializedName("BodyType")
    @Expose
    private String BodyType;
    @SerializedName("Complexion")
    @Expose
    private String Complexion;
    @SerializedName("MLanguage")
    @Expose
    private String MLanguage;
    @SerializedName("SLanguage")
    @Expose
    private String SLanguage;
    @SerializedName("FValues")
    @Expose
    private String FValues;
    @SerializedName("Education")
    @Expose
    private String Education;
    @SerializedName("Profession")
    @Expose
    private String Profession;
    @SerializedName("Smoke")
    @Expose
    private String Smoke;
    @SerializedName("Religion")
    @Expose
    private String Religion;
    @SerializedName("Country")
    @Expose
    private String Country;
    @SerializedName("City")
    @Expose
    private String City;
    /**
     * Read-only from app code: Gson fills it and only getRStatus exposes it.
     */
    @SerializedName("RStatus")
    @Expose
    private String RStatus;
    @SerializedName("Phone")
    @Expose
    private String Phone;
    @SerializedName("AboutSelf")
    @Expose
    private String AboutSelf;
    @SerializedName("BloodGroup")
    @Expose
    private String BloodGroup;
    @SerializedName("Income")
    @Expose
    private String Income;
    @SerializedName("PValues")
    @Expose
    private String PValues;
    @SerializedName("BCountry")
    @Expose
    private String BCountry;
    @SerializedName("GCountry")
    @Expose
    private String GCountry;
    @SerializedName("FatherName")
    @Expose
    private String FatherName;
    @SerializedName("FProfession")
    @Expose
    private String FProfession;
    @SerializedName("MProfession")
    @Expose
    private String MProfession;
    @SerializedName("Brothers")
    @Expose
    private String Brothers;
    @SerializedName("Sisters")
    @Expose
    private String Sisters;
    @SerializedName("MBrothers")
    @Expose
    private String MBrothers;
    @SerializedName("MSisters")
    @Expose
    private String MSisters;
    @SerializedName("AboutFamily")
    @Expose
    private String AboutFamily;
    /**
     * Maps the snake_case key photo_url. There is no setter, and SearchResultFragment only reads
     * it, as the second argument to Utils.setDefaultPhoto.
     */
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;
    /**
     * Once a search page has loaded, this holds what Utils.setDefaultPhoto returned for the server
     * value and photoUrl, not the raw server value.
     */
    @SerializedName("DefaultPhoto")
    @Expose
    private String DefaultPhoto;
    /**
     * photo1 to photo6 arrive as server paths, and SearchResultFragment prepends the server root
     * to each once per loaded item. A path "a.jpg" becomes the root followed by "a.jpg". The
     * setters store whatever they are given, so the prefix must be added exactly once.
     */
    @SerializedName("photo1")
    @Expose
    private String photo1;
    @SerializedName("photo2")
    @Expose
    private String photo2;
    @SerializedName("photo3")
    @Expose
    private String photo3;
    @SerializedName("photo4")
    @Expose
    private String photo4;
    @SerializedName("photo5")
    @Expose
    private String photo5;
    @SerializedName("photo6")
    @Expose
    private String photo6;
    /**
     * Text, so test it with equals("1"); == would compare string references, not contents.
     */
    @SerializedName("publish_status")
    @Expose
    private String publishStatus;

    /**
     * App-side flags, never sent by the server: isFavourite and proposalSent come from the local
     * database, senderID and isAllow from a received proposal. The booleans start false so the
     * list adapters can test them directly.
     */
    private Boolean isFavourite = false;
    /**
     * Search results leave this false unless UserInfoDBClass reports a proposal already sent to
     * this UserID; the search page only ever sets it to true.
     */
    private Boolean proposalSent = false;
    /**
     * Null on search results, because nothing in the search path sets senderID or isAllow.
     */
    private String senderID;
    private String isAllow;

    public String getProfileID() {
        return ProfileID;
    }

    public void setProfileID(String ProfileID) {
        this.ProfileID = ProfileID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getFname() {
        return Fname;
    }

    public void setFname(String Fname) {
        this.Fname = Fname;
    }

    public String getLname() {
        return Lname;
    }

    public void setLname(String Lname) {
        this.Lname = Lname;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    public String getBDay() {
        return BDay;
    }

    public String getBMonth() {
        return BMonth;
    }

    public String getBYear() {
        return BYear;
    }

    /**
     * Replaces only this text. Age and dob are separate fields and are not recalculated from it.
     */
    public void setBYear(String BYear) {
        this.BYear = BYear;
    }

    public Object getDob() {
        return dob;
    }

    public void setDob(Object dob) {
        this.dob = dob;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String Age) {
        this.Age = Age;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String CreatedBy) {
        this.CreatedBy = CreatedBy;
    }

    public String getMaritalStatus() {
        return MaritalStatus;
    }

    public void setMaritalStatus(String MaritalStatus) {
        this.MaritalStatus = MaritalStatus;
    }

    public String getChildren() {
        return Children;
    }

    public void setChildren(String Children) {
        this.Children = Children;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String Height) {
        this.Height = Height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String Weight) {
        this.Weight = Weight;
    }

    public String getBodyType() {
        return BodyType;
    }

    public void setBodyType(String BodyType) {
        this.BodyType = BodyType;
    }

    public String getComplexion() {
        return Complexion;
    }

    public void setComplexion(String Complexion) {
        this.Complexion = Complexion;
    }

    public String getMLanguage() {
        return MLanguage;
    }

    public void setMLanguage(String MLanguage) {
        this.MLanguage = MLanguage;
    }

    public String getSLanguage() {
        return SLanguage;
    }

    public void setSLanguage(String SLanguage) {
        this.SLanguage = SLanguage;
    }

    public String getFValues() {
        return FValues;
    }

    public void setFValues(String FValues) {
        this.FValues = FValues;
    }

    public String getEducation() {
        return Education;
    }

    public void setEducation(String Education) {
        this.Education = Education;
    }

    public String getProfession() {
        return Profession;
    }

    public void setProfession(String Profession) {
        this.Profession = Profession;
    }

    public String getSmoke() {
        return Smoke;
    }

    public void setSmoke(String Smoke) {
        this.Smoke = Smoke;
    }

    public String getReligion() {
        return Religion;
    }

    public void setReligion(String Religion) {
        this.Religion = Religion;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getRStatus() {
        return RStatus;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getAboutSelf() {
        return AboutSelf;
    }

    public void setAboutSelf(String AboutSelf) {
        this.AboutSelf = AboutSelf;
    }

    public String getBloodGroup() {
        return BloodGroup;
    }

    public void setBloodGroup(String BloodGroup) {
        this.BloodGroup = BloodGroup;
    }

    public String getIncome() {
        return Income;
    }

    public void setIncome(String Income) {
        this.Income = Income;
    }

    public String getPValues() {
        return PValues;
    }

    public void setPValues(String PValues) {
        this.PValues = PValues;
    }

    public String getBCountry() {
        return BCountry;
    }

    public void setBCountry(String BCountry) {
        this.BCountry = BCountry;
    }

    public String getGCountry() {
        return GCountry;
    }

    public void setGCountry(String GCountry) {
        this.GCountry = GCountry;
    }

    public String getFatherName() {
        return FatherName;
    }

    public void setFatherName(String FatherName) {
        this.FatherName = FatherName;
    }

    public String getFProfession() {
        return FProfession;
    }

    public void setFProfession(String FProfession) {
        this.FProfession = FProfession;
    }

    public String getMProfession() {
        return MProfession;
    }

    public void setMProfession(String MProfession) {
        this.MProfession = MProfession;
    }

    public String getBrothers() {
        return Brothers;
    }

    public void setBrothers(String Brothers) {
        this.Brothers = Brothers;
    }

    public String getSisters() {
        return Sisters;
    }

    public void setSisters(String Sisters) {
        this.Sisters = Sisters;
    }

    public String getMBrothers() {
        return MBrothers;
    }

    public void setMBrothers(String MBrothers) {
        this.MBrothers = MBrothers;
    }

    public String getMSisters() {
        return MSisters;
    }

    public void setMSisters(String MSisters) {
        this.MSisters = MSisters;
    }

    public String getAboutFamily() {
        return AboutFamily;
    }

    public void setAboutFamily(String AboutFamily) {
        this.AboutFamily = AboutFamily;
    }

    /**
     * Returns the raw server value; the search page never rewrites it, unlike DefaultPhoto and the
     * numbered photos.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDefaultPhoto() {
        return DefaultPhoto;
    }

    public void setDefaultPhoto(String DefaultPhoto) {
        this.DefaultPhoto = DefaultPhoto;
    }

    /**
     * After a search page loads this is an absolute address, not the path the server sent.
     */
    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public String getPhoto3() {
        return photo3;
    }

    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    public String getPhoto4() {
        return photo4;
    }

    public void setPhoto4(String photo4) {
        this.photo4 = photo4;
    }

    public String getPhoto5() {
        return photo5;
    }

    public void setPhoto5(String photo5) {
        this.photo5 = photo5;
    }

    public String getPhoto6() {
        return photo6;
    }

    public void setPhoto6(String photo6) {
        this.photo6 = photo6;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    /**
     * Changes only this object; the class has no code that reports the new value anywhere.
     */
    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    /**
     * Returns the boxed value. If setIsFavourite was given null, a test that unboxes it throws
     * NullPointerException, so pass true or false.
     */
    public Boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public Boolean getProposalSent() {
        return proposalSent;
    }

    /**
     * Setting false here is never done by the search page, which only marks sent proposals as
     * true.
     */
    public void setProposalSent(Boolean proposalSent) {
        this.proposalSent = proposalSent;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getIsAllow() {
        return isAllow;
    }

    /**
     * Stored as text exactly as received; the class does not interpret it.
     */
    public void setIsAllow(String isAllow) {
        this.isAllow = isAllow;
    }
}
