package com.solrera.islamic.nikah.marriage.app.models.Proposal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one proposal entry. The JSON carries the proposal_* keys and the profile keys
 * side by side in one flat object. Unlike Messages, this class does not implement Serializable.
 */
public class Proposal {

    /**
     * Each annotation string must match the server key exactly, including its case and spelling.
     * If it doesn't, the field silently stays null. IDs and status arrive as text, so a JSON 12
     * becomes "12", and status checks need equals, not ==.
     */
    @SerializedName("proposal_id")
    @Expose
    private String proposalId;
    @SerializedName("proposal_sender_id")
    @Expose
    private String proposalSenderId;
    @SerializedName("proposal_receiver_id")
    @Expose
    private String proposalReceiverId;
    @SerializedName("proposal_status")
    @Expose
    private String proposalStatus;
    @SerializedName("proposal_message")
    @Expose
    private String proposalMessage;
    /**
     * ProfileID and UserID come from keys separate from proposal_sender_id and
     * proposal_receiver_id. Nothing in this class checks that they agree with either.
     */
    @SerializedName("ProfileID")
    @Expose
    private String ProfileID;
    @SerializedName("UserID")
    @Expose
    private String UserID;
    /**
     * CompanyID, dob and Views are typed Object. Gson stores null, a String, a Double for any
     * number (3 becomes 3.0), a Boolean, or a map or list, depending on the JSON. Check the type
     * before casting.
     */
    @SerializedName("CompanyID")
    @Expose
    private Object CompanyID;
    @SerializedName("Fname")
    @Expose
    private String Fname;
    @SerializedName("Lname")
    @Expose
    private String Lname;
    @SerializedName("EmailAddress")
    @Expose
    private String EmailAddress;
    @SerializedName("Gender")
    @Expose
    private String Gender;
    /**
     * BDay, BMonth and BYear are three independent strings. Setting them does not update dob or
     * Age, and nothing here checks that together they form a real date.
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
    @SerializedName("dob")
    @Expose
    private Object dob;
    /**
     * Age is whatever the server sent, not computed from the birth fields. It is null when the key
     * is absent, and Integer.parseInt throws NumberFormatException on non-numeric text, so guard
     * both cases before converting.
     */
    @SerializedName("Age")
    @Expose
    private String Age;
    @SerializedName("Views")
    @Expose
    private Object Views;
    @SerializedName("PlanName")
    @Expose
    private String PlanName;
    @SerializedName("PlanUpgradDate")
    @Expose
    private String PlanUpgradDate;
    /**
     * HideProfile, HidePhone and HidePhoto are plain strings. Every getter returns its stored
     * value regardless of them, so any hiding has to be applied by the caller.
     */
    @SerializedName("HideProfile")
    @Expose
    private String HideProfile;
    @SerializedName("CreatedBy")
    @Expose
    private String CreatedBy;
    @SerializedName("MaritalStatus")
    @Expose
    private String MaritalStatus;
    /**
     * Children, Height, Weight and the sibling counts below are kept as text. A JSON 2 becomes "2"
     * and a JSON true becomes "true", so parse before doing arithmetic.
     */
    @SerializedName("Children")
    @Expose
    private String Children;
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
    @SerializedName("Community")
    @Expose
    private String Community;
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
    @SerializedName("State")
    @Expose
    private String State;
    @SerializedName("City")
    @Expose
    private String City;
    @SerializedName("RStatus")
    @Expose
    private String RStatus;
    @SerializedName("HidePhone")
    @Expose
    private String HidePhone;
    @SerializedName("DialCode")
    @Expose
    private String DialCode;
    /**
     * DialCode and Phone are stored separately; joining them is left to the caller.
     */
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
    @SerializedName("Hobbies")
    @Expose
    private String Hobbies;
    @SerializedName("SLanguage")
    @Expose
    private String SLanguage;
    /**
     * photo_url and DefaultPhoto sit beside six fixed slots, photo1 to photo6. A seventh photo
     * needs its own field, key and accessors. Any slot missing from the JSON stays null.
     */
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;
    @SerializedName("DefaultPhoto")
    @Expose
    private String DefaultPhoto;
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
    @SerializedName("HidePhoto")
    @Expose
    private String HidePhoto;
    /**
     * facebook_code, google_code, ConfirmCode and user_gcm_id are stored exactly as received; this
     * class neither checks nor transforms them.
     */
    @SerializedName("facebook_code")
    @Expose
    private String facebookCode;
    @SerializedName("google_code")
    @Expose
    private String googleCode;
    @SerializedName("AutoMatch")
    @Expose
    private String AutoMatch;
    @SerializedName("ConfirmCode")
    @Expose
    private String ConfirmCode;
    @SerializedName("ApprovalStatus")
    @Expose
    private String ApprovalStatus;
    @SerializedName("SignupDate")
    @Expose
    private String SignupDate;
    @SerializedName("EmailStatus")
    @Expose
    private String EmailStatus;
    @SerializedName("user_gcm_id")
    @Expose
    private String userGcmId;
    @SerializedName("user_position")
    @Expose
    private String userPosition;

    /**
     * isAllow has no annotations. Gson skips it only when built with
     * excludeFieldsWithoutExposeAnnotation; otherwise it maps it to a JSON key named "isAllow". It
     * is null until set.
     */
    String isAllow;

    /**
     * @return The proposalId
     */
    public String getProposalId() {
        return proposalId;
    }

    /**
     * @param proposalId The proposal_id
     */
    public void setProposalId(String proposalId) {
        this.proposalId = proposalId;
    }

    /**
     * @return The proposalSenderId
     */
    public String getProposalSenderId() {
        return proposalSenderId;
    }

    /**
     * @param proposalSenderId The proposal_sender_id
     */
    public void setProposalSenderId(String proposalSenderId) {
        this.proposalSenderId = proposalSenderId;
    }

    /**
     * @return The proposalReceiverId
     */
    public String getProposalReceiverId() {
        return proposalReceiverId;
    }

    /**
     * @param proposalReceiverId The proposal_receiver_id
     */
    public void setProposalReceiverId(String proposalReceiverId) {
        this.proposalReceiverId = proposalReceiverId;
    }

    /**
     * @return The proposalStatus
     */
    public String getProposalStatus() {
        return proposalStatus;
    }

    /**
     * @param proposalStatus The proposal_status
     */
    public void setProposalStatus(String proposalStatus) {
        this.proposalStatus = proposalStatus;
    }

    /**
     * @return The proposalMessage
     */
    public String getProposalMessage() {
        return proposalMessage;
    }

    /**
     * @param proposalMessage The proposal_message
     */
    public void setProposalMessage(String proposalMessage) {
        this.proposalMessage = proposalMessage;
    }

    /**
     * @return The ProfileID
     */
    public String getProfileID() {
        return ProfileID;
    }

    /**
     * @param ProfileID The ProfileID
     */
    public void setProfileID(String ProfileID) {
        this.ProfileID = ProfileID;
    }

    /**
     * @return The UserID
     */
    public String getUserID() {
        return UserID;
    }

    /**
     * @param UserID The UserID
     */
    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    /**
     * @return The CompanyID
     */
    public Object getCompanyID() {
        return CompanyID;
    }

    /**
     * @param CompanyID The CompanyID
     */
    public void setCompanyID(Object CompanyID) {
        this.CompanyID = CompanyID;
    }

    /**
     * @return The Fname
     */
    public String getFname() {
        return Fname;
    }

    /**
     * @param Fname The Fname
     */
    public void setFname(String Fname) {
        this.Fname = Fname;
    }

    /**
     * @return The Lname
     */
    public String getLname() {
        return Lname;
    }

    /**
     * @param Lname The Lname
     */
    public void setLname(String Lname) {
        this.Lname = Lname;
    }

    /**
     * @return The EmailAddress
     */
    public String getEmailAddress() {
        return EmailAddress;
    }

    /**
     * @param EmailAddress The EmailAddress
     */
    public void setEmailAddress(String EmailAddress) {
        this.EmailAddress = EmailAddress;
    }

    /**
     * @return The Gender
     */
    public String getGender() {
        return Gender;
    }

    /**
     * @param Gender The Gender
     */
    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    /**
     * @return The BDay
     */
    public String getBDay() {
        return BDay;
    }

    /**
     * @param BDay The BDay
     */
    public void setBDay(String BDay) {
        this.BDay = BDay;
    }

    /**
     * @return The BMonth
     */
    public String getBMonth() {
        return BMonth;
    }

    /**
     * @param BMonth The BMonth
     */
    public void setBMonth(String BMonth) {
        this.BMonth = BMonth;
    }

    /**
     * @return The BYear
     */
    public String getBYear() {
        return BYear;
    }

    /**
     * @param BYear The BYear
     */
    public void setBYear(String BYear) {
        this.BYear = BYear;
    }

    /**
     * @return The dob
     */
    public Object getDob() {
        return dob;
    }

    /**
     * @param dob The dob
     */
    public void setDob(Object dob) {
        this.dob = dob;
    }

    /**
     * @return The Age
     */
    public String getAge() {
        return Age;
    }

    /**
     * @param Age The Age
     */
    public void setAge(String Age) {
        this.Age = Age;
    }

    /**
     * @return The Views
     */
    public Object getViews() {
        return Views;
    }

    /**
     * @param Views The Views
     */
    public void setViews(Object Views) {
        this.Views = Views;
    }

    /**
     * @return The PlanName
     */
    public String getPlanName() {
        return PlanName;
    }

    /**
     * @param PlanName The PlanName
     */
    public void setPlanName(String PlanName) {
        this.PlanName = PlanName;
    }

    /**
     * @return The PlanUpgradDate
     */
    public String getPlanUpgradDate() {
        return PlanUpgradDate;
    }

    /**
     * @param PlanUpgradDate The PlanUpgradDate
     */
    public void setPlanUpgradDate(String PlanUpgradDate) {
        this.PlanUpgradDate = PlanUpgradDate;
    }

    /**
     * @return The HideProfile
     */
    public String getHideProfile() {
        return HideProfile;
    }

    /**
     * @param HideProfile The HideProfile
     */
    public void setHideProfile(String HideProfile) {
        this.HideProfile = HideProfile;
    }

    /**
     * @return The CreatedBy
     */
    public String getCreatedBy() {
        return CreatedBy;
    }

    /**
     * @param CreatedBy The CreatedBy
     */
    public void setCreatedBy(String CreatedBy) {
        this.CreatedBy = CreatedBy;
    }

    /**
     * @return The MaritalStatus
     */
    public String getMaritalStatus() {
        return MaritalStatus;
    }

    /**
     * @param MaritalStatus The MaritalStatus
     */
    public void setMaritalStatus(String MaritalStatus) {
        this.MaritalStatus = MaritalStatus;
    }

    /**
     * @return The Children
     */
    public String getChildren() {
        return Children;
    }

    /**
     * @param Children The Children
     */
    public void setChildren(String Children) {
        this.Children = Children;
    }

    /**
     * @return The Height
     */
    public String getHeight() {
        return Height;
    }

    /**
     * @param Height The Height
     */
    public void setHeight(String Height) {
        this.Height = Height;
    }

    /**
     * @return The Weight
     */
    public String getWeight() {
        return Weight;
    }

    /**
     * @param Weight The Weight
     */
    public void setWeight(String Weight) {
        this.Weight = Weight;
    }

    /**
     * @return The BodyType
     */
    public String getBodyType() {
        return BodyType;
    }

    /**
     * @param BodyType The BodyType
     */
    public void setBodyType(String BodyType) {
        this.BodyType = BodyType;
    }

    /**
     * @return The Complexion
     */
    public String getComplexion() {
        return Complexion;
    }

    /**
     * @param Complexion The Complexion
     */
    public void setComplexion(String Complexion) {
        this.Complexion = Complexion;
    }

    /**
     * @return The MLanguage
     */
    public String getMLanguage() {
        return MLanguage;
    }

    /**
     * @param MLanguage The MLanguage
     */
    public void setMLanguage(String MLanguage) {
        this.MLanguage = MLanguage;
    }

    /**
     * @return The Community
     */
    public String getCommunity() {
        return Community;
    }

    /**
     * @param Community The Community
     */
    public void setCommunity(String Community) {
        this.Community = Community;
    }

    /**
     * @return The FValues
     */
    public String getFValues() {
        return FValues;
    }

    /**
     * @param FValues The FValues
     */
    public void setFValues(String FValues) {
        this.FValues = FValues;
    }

    /**
     * @return The Education
     */
    public String getEducation() {
        return Education;
    }

    /**
     * @param Education The Education
     */
    public void setEducation(String Education) {
        this.Education = Education;
    }

    /**
     * @return The Profession
     */
    public String getProfession() {
        return Profession;
    }

    /**
     * @param Profession The Profession
     */
    public void setProfession(String Profession) {
        this.Profession = Profession;
    }

    /**
     * @return The Smoke
     */
    public String getSmoke() {
        return Smoke;
    }

    /**
     * @param Smoke The Smoke
     */
    public void setSmoke(String Smoke) {
        this.Smoke = Smoke;
    }

    /**
     * @return The Religion
     */
    public String getReligion() {
        return Religion;
    }

    /**
     * @param Religion The Religion
     */
    public void setReligion(String Religion) {
        this.Religion = Religion;
    }

    /**
     * @return The Country
     */
    public String getCountry() {
        return Country;
    }

    /**
     * @param Country The Country
     */
    public void setCountry(String Country) {
        this.Country = Country;
    }

    /**
     * @return The State
     */
    public String getState() {
        return State;
    }

    /**
     * @param State The State
     */
    public void setState(String State) {
        this.State = State;
    }

    /**
     * @return The City
     */
    public String getCity() {
        return City;
    }

    /**
     * @param City The City
     */
    public void setCity(String City) {
        this.City = City;
    }

    /**
     * @return The RStatus
     */
    public String getRStatus() {
        return RStatus;
    }

    /**
     * @param RStatus The RStatus
     */
    public void setRStatus(String RStatus) {
        this.RStatus = RStatus;
    }

    /**
     * @return The HidePhone
     */
    public String getHidePhone() {
        return HidePhone;
    }

    /**
     * @param HidePhone The HidePhone
     */
    public void setHidePhone(String HidePhone) {
        this.HidePhone = HidePhone;
    }

    /**
     * @return The DialCode
     */
    public String getDialCode() {
        return DialCode;
    }

    /**
     * @param DialCode The DialCode
     */
    public void setDialCode(String DialCode) {
        this.DialCode = DialCode;
    }

    /**
     * @return The Phone
     */
    public String getPhone() {
        return Phone;
    }

    /**
     * @param Phone The Phone
     */
    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    /**
     * @return The AboutSelf
     */
    public String getAboutSelf() {
        return AboutSelf;
    }

    /**
     * @param AboutSelf The AboutSelf
     */
    public void setAboutSelf(String AboutSelf) {
        this.AboutSelf = AboutSelf;
    }

    /**
     * @return The BloodGroup
     */
    public String getBloodGroup() {
        return BloodGroup;
    }

    /**
     * @param BloodGroup The BloodGroup
     */
    public void setBloodGroup(String BloodGroup) {
        this.BloodGroup = BloodGroup;
    }

    /**
     * @return The Income
     */
    public String getIncome() {
        return Income;
    }

    /**
     * @param Income The Income
     */
    public void setIncome(String Income) {
        this.Income = Income;
    }

    /**
     * @return The PValues
     */
    public String getPValues() {
        return PValues;
    }

    /**
     * @param PValues The PValues
     */
    public void setPValues(String PValues) {
        this.PValues = PValues;
    }

    /**
     * @return The BCountry
     */
    public String getBCountry() {
        return BCountry;
    }

    /**
     * @param BCountry The BCountry
     */
    public void setBCountry(String BCountry) {
        this.BCountry = BCountry;
    }

    /**
     * @return The GCountry
     */
    public String getGCountry() {
        return GCountry;
    }

    /**
     * @param GCountry The GCountry
     */
    public void setGCountry(String GCountry) {
        this.GCountry = GCountry;
    }

    /**
     * @return The FatherName
     */
    public String getFatherName() {
        return FatherName;
    }

    /**
     * @param FatherName The FatherName
     */
    public void setFatherName(String FatherName) {
        this.FatherName = FatherName;
    }

    /**
     * @return The FProfession
     */
    public String getFProfession() {
        return FProfession;
    }

    /**
     * @param FProfession The FProfession
     */
    public void setFProfession(String FProfession) {
        this.FProfession = FProfession;
    }

    /**
     * @return The MProfession
     */
    public String getMProfession() {
        return MProfession;
    }

    /**
     * @param MProfession The MProfession
     */
    public void setMProfession(String MProfession) {
        this.MProfession = MProfession;
    }

    /**
     * @return The Brothers
     */
    public String getBrothers() {
        return Brothers;
    }

    /**
     * @param Brothers The Brothers
     */
    public void setBrothers(String Brothers) {
        this.Brothers = Brothers;
    }

    /**
     * @return The Sisters
     */
    public String getSisters() {
        return Sisters;
    }

    /**
     * @param Sisters The Sisters
     */
    public void setSisters(String Sisters) {
        this.Sisters = Sisters;
    }

    /**
     * @return The MBrothers
     */
    public String getMBrothers() {
        return MBrothers;
    }

    /**
     * @param MBrothers The MBrothers
     */
    public void setMBrothers(String MBrothers) {
        this.MBrothers = MBrothers;
    }

    /**
     * @return The MSisters
     */
    public String getMSisters() {
        return MSisters;
    }

    /**
     * @param MSisters The MSisters
     */
    public void setMSisters(String MSisters) {
        this.MSisters = MSisters;
    }

    /**
     * @return The AboutFamily
     */
    public String getAboutFamily() {
        return AboutFamily;
    }

    /**
     * @param AboutFamily The AboutFamily
     */
    public void setAboutFamily(String AboutFamily) {
        this.AboutFamily = AboutFamily;
    }

    /**
     * @return The Hobbies
     */
    public String getHobbies() {
        return Hobbies;
    }

    /**
     * @param Hobbies The Hobbies
     */
    public void setHobbies(String Hobbies) {
        this.Hobbies = Hobbies;
    }

    /**
     * @return The SLanguage
     */
    public String getSLanguage() {
        return SLanguage;
    }

    /**
     * @param SLanguage The SLanguage
     */
    public void setSLanguage(String SLanguage) {
        this.SLanguage = SLanguage;
    }

    /**
     * @return The photoUrl
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * @param photoUrl The photo_url
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * @return The DefaultPhoto
     */
    public String getDefaultPhoto() {
        return DefaultPhoto;
    }

    /**
     * @param DefaultPhoto The DefaultPhoto
     */
    public void setDefaultPhoto(String DefaultPhoto) {
        this.DefaultPhoto = DefaultPhoto;
    }

    /**
     * @return The photo1
     */
    public String getPhoto1() {
        return photo1;
    }

    /**
     * @param photo1 The photo1
     */
    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    /**
     * @return The photo2
     */
    public String getPhoto2() {
        return photo2;
    }

    /**
     * @param photo2 The photo2
     */
    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    /**
     * @return The photo3
     */
    public String getPhoto3() {
        return photo3;
    }

    /**
     * @param photo3 The photo3
     */
    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    /**
     * @return The photo4
     */
    public String getPhoto4() {
        return photo4;
    }

    /**
     * @param photo4 The photo4
     */
    public void setPhoto4(String photo4) {
        this.photo4 = photo4;
    }

    /**
     * @return The photo5
     */
    public String getPhoto5() {
        return photo5;
    }

    /**
     * @param photo5 The photo5
     */
    public void setPhoto5(String photo5) {
        this.photo5 = photo5;
    }

    /**
     * @return The photo6
     */
    public String getPhoto6() {
        return photo6;
    }

    /**
     * @param photo6 The photo6
     */
    public void setPhoto6(String photo6) {
        this.photo6 = photo6;
    }

    /**
     * @return The HidePhoto
     */
    public String getHidePhoto() {
        return HidePhoto;
    }

    /**
     * @param HidePhoto The HidePhoto
     */
    public void setHidePhoto(String HidePhoto) {
        this.HidePhoto = HidePhoto;
    }

    /**
     * @return The facebookCode
     */
    public String getFacebookCode() {
        return facebookCode;
    }

    /**
     * @param facebookCode The facebook_code
     */
    public void setFacebookCode(String facebookCode) {
        this.facebookCode = facebookCode;
    }

    /**
     * @return The googleCode
     */
    public String getGoogleCode() {
        return googleCode;
    }

    /**
     * @param googleCode The google_code
     */
    public void setGoogleCode(String googleCode) {
        this.googleCode = googleCode;
    }

    /**
     * @return The AutoMatch
     */
    public String getAutoMatch() {
        return AutoMatch;
    }

    /**
     * @param AutoMatch The AutoMatch
     */
    public void setAutoMatch(String AutoMatch) {
        this.AutoMatch = AutoMatch;
    }

    /**
     * @return The ConfirmCode
     */
    public String getConfirmCode() {
        return ConfirmCode;
    }

    /**
     * @param ConfirmCode The ConfirmCode
     */
    public void setConfirmCode(String ConfirmCode) {
        this.ConfirmCode = ConfirmCode;
    }

    /**
     * @return The ApprovalStatus
     */
    public String getApprovalStatus() {
        return ApprovalStatus;
    }

    /**
     * @param ApprovalStatus The ApprovalStatus
     */
    public void setApprovalStatus(String ApprovalStatus) {
        this.ApprovalStatus = ApprovalStatus;
    }

    /**
     * @return The SignupDate
     */
    public String getSignupDate() {
        return SignupDate;
    }

    /**
     * @param SignupDate The SignupDate
     */
    public void setSignupDate(String SignupDate) {
        this.SignupDate = SignupDate;
    }

    /**
     * @return The EmailStatus
     */
    public String getEmailStatus() {
        return EmailStatus;
    }

    /**
     * @param EmailStatus The EmailStatus
     */
    public void setEmailStatus(String EmailStatus) {
        this.EmailStatus = EmailStatus;
    }

    /**
     * @return The userGcmId
     */
    public String getUserGcmId() {
        return userGcmId;
    }

    /**
     * @param userGcmId The user_gcm_id
     */
    public void setUserGcmId(String userGcmId) {
        this.userGcmId = userGcmId;
    }

    /**
     * @return The userPosition
     */
    public String getUserPosition() {
        return userPosition;
    }

    /**
     * @param userPosition The user_position
     */
    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    /**
     * @return The isAllow
     */
    public String getIsAllow() {
        return isAllow;
    }

    /**
     * @param isAllow The isAllow
     */
    public void setIsAllow(String isAllow) {
        this.isAllow = isAllow;
    }
}
