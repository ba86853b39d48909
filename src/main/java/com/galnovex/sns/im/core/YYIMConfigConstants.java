/*
 * Defines the string keys of the IM settings and the DEFAULT_ values that go with them. Every key
 * string equals its constant's name except one, noted below. Most defaults pair with a key by a
 * shared name stem, as IS_TRAFFIC_ON with DEFAULT_TRAFFIC_ON. The class holds no state and no
 * methods, so changing a key's text changes which setting it names, while renaming the constant
 * does not.
 */
package com.galnovex.sns.im.core;

public class YYIMConfigConstants {

    public static final String ETP_KEY = "ETP_KEY";
    public static final String EXPIRATION = "EXPIRATION";
    public static final String USER_ID = "USER_ID";
    public static final String APP_KEY = "APP_KEY";
    public static final String APPKEY_TEMP = "APPKEY_TEMP";
    public static final String APP_IDENTIFY = "APP_IDENTIFY";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String COMPANY_IDENTIFER = "COMPANY_IDENTIFER";
    public static final String CUSTOM_APPKEY = "CUSTOM_APPKEY";
    public static final String CUSTOM_ETPKEY = "CUSTOM_ETPKEY";

    public static final String TOKEN = "TOKEN";
    public static final String TOKEN_SERVLET = "TOKEN_SERVLET";
    public static final String FULL_ACCOUNT = "FULL_ACCOUNT";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String IS_TRAFFIC_ON = "IS_TRAFFIC_ON";
    public static final String IS_ANONYMOUS_LOGIN = "IS_ANONYMOUS_LOGIN";
    public static final String IM_SERVER_PORT = "IM_SERVER_PORT";

    public static final String IM_SERVER_NAME = "IM_SERVER_NAME";
    public static final String IM_SERVER = "IM_SERVER";
    public static final String SERVLET_PORT = "SERVLET_PORT";
    public static final String MESSAGE_VERSION = "MESSAGE_VERSION";
    public static final String MESSAGE_VERSION_SERVER = "MESSAGE_VERSION_SERVER";
    public static final String FILE_UPLOAD_SERVLET = "FILE_UPLOAD_SERVLET";

    public final static String MODIFY_PASSWORD_SERVLET = "MODIFY_PASSWORD_SERVLET";
    public final static String FILE_SERVER = "FILE_SERVER";

    public static final String IS_EVER_LOGIN_SUCCESS = "IS_EVER_LOGIN_SUCCESS";
    public static final String NEWMSG_REMIND = "NEWMSG_REMIND";
    /**
     * The key text is SETTING_RINGMODE, not the constant's own name, so this key cannot be read
     * off its identifier.
     */
    public static final String NEWMSG_RINGMODE = "SETTING_RINGMODE";
    public static final String NEWMSG_VIBRATION = "NEWMSG_VIBRATION";
    public static final String NEWMSG_PREVIEW = "NEWMSG_PREVIEW";
    public static final String NEWMSG_RINGURI = "NEWMSG_RINGURI";

    public static final String CHATGROUP_MSG_REMIND = "CHATGROUP_MSG_REMIND";
    public static final String CHATGROUP_SHOW_NAME = "CHATGROUP_SHOW_NAME";
    public static final String CHATGROUP_DOMAIN_PREFIX = "CHATGROUP_DOMAIN_PREFIX";
    public static final String CHATGROUP_LOADED_IN_CUSTOMER = "CHATGROUP_LOADED_IN_CUSTOMER";

    /**
     * These four *_LOADED_IN_CUSTOMER keys each have a false default next to them, and
     * DEFAULT_CHATGROUP_LOADED_IN_CUSTOMER below is false too.
     */
    public static final String TOKEN_LOADED_IN_CUSTOMER = "TOKEN_LOADED_IN_CUSTOMER";

    public static final boolean DEFAULT_TOKEN_LOADED_IN_CUSTOMER = false;

    public static final String ROSTER_LOADED_IN_CUSTOMER = "ROSTER_LOADED_IN_CUSTOMER";

    public static final boolean DEFAULT_ROSTER_LOADED_IN_CUSTOMER = false;

    public static final String USER_LOADED_IN_CUSTOMER = "USER_LOADED_IN_CUSTOMER";

    public static final boolean DEFAULT_USER_LOADED_IN_CUSTOMER = false;

    public static final String MEMBER_LOADED_IN_CUSTOMER = "MEMBER_LOADED_IN_CUSTOMER";

    public static final boolean DEFAULT_MEMBER_LOADED_IN_CUSTOMER = false;

    public static final String AUTO_ACCEPT_ROSTER = "AUTO_ACCEPT_ROSTER";

    public static final boolean DEFAULT_CHATGROUP_LOADED_IN_CUSTOMER = false;

    /**
     * Default for IS_TRAFFIC_ON. The next default goes with IS_ANONYMOUS_LOGIN, and both drop the
     * IS_ prefix.
     */
    public static final boolean DEFAULT_TRAFFIC_ON = false;

    public static final boolean DEFAULT_ANONYMOUS_LOGIN = false;

    public static final int DEFAULT_SERVLET_PORT = 80;

    /**
     * A long, unlike the boolean and int defaults around it, and paired with the MESSAGE_VERSION
     * key.
     */
    public static final long DEFAULT_MESSAGE_VERSION = -1;

    /**
     * Pairs with the AUTO_ACCEPT_ROSTER key, although its own name adds _INVITE.
     */
    public static final boolean DEFAULT_AUTO_ACCEPT_ROSTER_INVITE = false;

    /**
     * The four new-message defaults are true, while the loaded and login flags above default to
     * false.
     */
    public static final boolean DEFAULT_NEWMSG_REMIND = true;
    public static final boolean DEFAULT_NEWMSG_RINGMODE = true;
    public static final boolean DEFAULT_NEWMSG_VIBRATION = true;
    public static final boolean DEFAULT_NEWMSG_PREVIEW = true;

    /**
     * The HTTP defaults carry a scheme and a path, whereas DEFAULT_IM_SERVER_NAME and
     * DEFAULT_IM_SERVER hold bare host names.
     */
    public static final String DEFAULT_MESSAGE_VERSION_SERVER = "http://app.vendor.example/sysadmin/rest/version";
    
     public final static String DEFAULT_IM_SERVER_NAME = "app.vendor.example";

    public final static String DEFAULT_IM_SERVER = "xmpp.vendor.example";

    public final static String DEFAULT_MODIFY_PASSWORD_SERVLET = "http://app.vendor.example/sysadmin/rest/user";
    public final static String DEFAULT_CONFERENCE_SERVICE = "http://conference.carrier.example/httpIntf/startConference.do";
    /**
     * Held as a String, not an int like DEFAULT_SERVLET_PORT, so a caller that needs a number must
     * parse it: Integer.parseInt of "5227" gives 5227.
     */
    public final static String DEFAULT_IM_SERVER_PORT = "5227";
    public final static String DEFAULT_FILE_SERVER = "http://app.vendor.example/sysadmin/rest/resource";


    public final static String CLOUD_DISK_PUBLIC_MANAGER = "CLOUD_DISK_PUBLIC_MANAGER";
    /**
     * An int default of 0 for CLOUD_DISK_PUBLIC_MANAGER. Its name ends in MANAGE rather than
     * MANAGER.
     */
    public final static int DEFAULT_CLOUD_DISK_PUBLIC_MANAGE = 0;


}
