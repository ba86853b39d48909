/*
 * Holds one user's card and converts it between a database row (the Cursor constructor and
 * toContentValues) and a protocol card (the VCardEntity and VCardPacket constructors and
 * toVcardEntity). The public constants are the column names used as keys in both directions of the
 * row conversion. In memory the user id is kept in bare form and is widened through getFullId only
 * when written as a row. The date field records when the card was fetched, in milliseconds.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

/**
 * 用户（名片）
 *
 */
public class YYUser extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = 3365117016213860716L;

    // database table field definition; the vCard field each one comes from is noted
    public static final String JID = "jid";              // username
    public static final String NAME = "fn";              // nickname
    public static final String ORG_NAME = "org_name";    // organization
    public static final String DESC = "desc";            // remarks
    public static final String TITLE = "title";          // position
    public static final String GENDER = "gender";        // gender
    public static final String ADDRESS = "address";      // location
    public static final String JOB_NUM = "job_num";      // number
    public static final String EMAIL = "email";          // email
    /**
     * Holds milliseconds since the epoch, taken from System.currentTimeMillis when the user is
     * built from a protocol card.
     */
    public static final String DATE = "date";            // time the card was fetched
    public static final String PHONE = "phone";          // telephone
    /**
     * The mobile number goes in a column named telphone while the landline uses phone; the
     * constant names, not the column strings, follow the meaning.
     */
    public static final String MOBILE = "telphone";      // mobile
    public static final String AVATAR = "avatar";        // photo

    private String userId;
    private String name;
    private String orgName;
    private String desc;
    private String title;
    private String gender;
    private String address;
    private String jobNum;
    private String email;
    /**
     * Zero until set; a Cursor row supplies it, and the card constructors set it to the current
     * time.
     */
    private long date;
    private String phone;
    private String mobile;
    private String avatar;

    public YYUser() {
        super();
    }

    public YYUser(Cursor cursor) {
        super();
        // toContentValues stores the id in full form, so it is narrowed back to a bare id here;
        // the other columns are copied as read.
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, JID));
        this.name = YMDbUtil.getString(cursor, NAME);
        this.orgName = YMDbUtil.getString(cursor, ORG_NAME);
        this.desc = YMDbUtil.getString(cursor, DESC);
        this.title = YMDbUtil.getString(cursor, TITLE);
        this.gender = YMDbUtil.getString(cursor, GENDER);
        this.address = YMDbUtil.getString(cursor, ADDRESS);
        this.jobNum = YMDbUtil.getString(cursor, JOB_NUM);
        this.email = YMDbUtil.getString(cursor, EMAIL);
        this.date = YMDbUtil.getLong(cursor, DATE);
        this.phone = YMDbUtil.getString(cursor, PHONE);
        this.mobile = YMDbUtil.getString(cursor, MOBILE);
        this.avatar = YMDbUtil.getString(cursor, AVATAR);
    }

    /**
     * Builds the user from a card; the fetch time is now, so the 24 hour freshness check of
     * UserProvider starts from this moment.
     */
    public YYUser(VCardEntity vcard) {
        super();
        setVCard(vcard);
    }

    /**
     * The card carried by a reply; when it names no user, the sender of the reply is taken.
     */
    public YYUser(VCardPacket packet) {
        super();
        // With no card every field stays unset, and the id is taken from the sender below.
        if (packet.getVcard() != null) {
            setVCard(packet.getVcard());
        }
        // Reached both when no card came and when the card's jid and username gave an empty id.
        if (TextUtils.isEmpty(this.userId)) {
            this.userId = JUMPHelper.getBareId(packet.getFrom());
            // Needed because without a card setVCard never ran, and the date would otherwise stay
            // 0.
            this.date = System.currentTimeMillis();
        }
    }

    private void setVCard(VCardEntity vcard) {
        // The jid wins, and username is the fallback only when the jid is null or empty; either
        // value is then reduced to a bare id.
        String id = TextUtils.isEmpty(vcard.getJid()) ? vcard.getUsername() : vcard.getJid();
        this.userId = JUMPHelper.getBareId(id);
        this.name = vcard.getNickname();
        this.email = vcard.getEmail();
        this.gender = vcard.getGender();
        this.address = vcard.getLocation();
        this.mobile = vcard.getMobile();
        this.jobNum = vcard.getNumber();
        this.orgName = vcard.getOrganization();
        this.avatar = vcard.getPhoto();
        this.title = vcard.getPosition();
        this.desc = vcard.getRemarks();
        this.phone = vcard.getTelephone();
        // Stamps the moment the card was turned into a user, not any time carried by the card.
        this.date = System.currentTimeMillis();
    }

    /**
     * 转换为名片，用于更新服务器上的名片
     */
    public VCardEntity toVcardEntity() {
        VCardEntity vcard = new VCardEntity();
        // The jid is derived from the stored id by processUserId while the username gets the id
        // unchanged, so both card fields are filled.
        vcard.setJid(JUMPHelper.processUserId(this.userId));
        vcard.setUsername(this.userId);
        vcard.setNickname(this.name);
        vcard.setEmail(this.email);
        vcard.setGender(this.gender);
        vcard.setLocation(this.address);
        vcard.setMobile(this.mobile);
        vcard.setNumber(this.jobNum);
        vcard.setOrganization(this.orgName);
        vcard.setPhoto(this.avatar);
        vcard.setPosition(this.title);
        vcard.setRemarks(this.desc);
        vcard.setTelephone(this.phone);
        // The fetch date is not carried into the card.
        return vcard;
    }

    /**
     * The user id is written in full form.
     */
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        // Rows hold the full id; the Cursor constructor narrows it again with getBareId when the
        // row is read back.
        value.put(JID, JUMPHelper.getFullId(this.userId));
        value.put(NAME, this.name);
        value.put(ORG_NAME, this.orgName);
        value.put(DESC, this.desc);
        value.put(TITLE, this.title);
        value.put(GENDER, this.gender);
        value.put(ADDRESS, this.address);
        value.put(JOB_NUM, this.jobNum);
        value.put(EMAIL, this.email);
        // Stored as a long, matching YMDbUtil.getLong when the row is read back.
        value.put(DATE, this.date);
        value.put(PHONE, this.phone);
        value.put(MOBILE, this.mobile);
        value.put(AVATAR, this.avatar);
        return value;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Stores the id as given, without the getBareId step that the constructors apply.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getJobNum() {
        return jobNum;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return 名片获取时间（毫秒）
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @return 座机
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @return 手机（存于telphone列）
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
