/*
 * Collects the SDK's result codes and the shared preference keys that TalreVikGeneraryUsing reads
 * and writes. Some keys are built from SDKChannelEnum's channel IDs, so loading this class also
 * loads that enum's maps.
 */
package com.talrevik.constant;

import com.talrevik.constant.SDKChannelEnum.AccountChannel;

//将部分与sdk自身无关的预设字串等归类
public class SDKConstant{
	
	/**
	 * Result codes: 0 is success, and each other value names a kind of failure or cancellation
	 * during init, login or payment.
	 */
	public final static int RC_PLATFORM_NO_ERROR = 0;
	public final static int RC_PLATFORM_INIT_FAIL = 1;
	public final static int RC_PLATFORM_LOGIN_CANCEL = 2;
	public final static int RC_PLATFORM_LOGIN_FAIL = 3;
	public final static int RC_PLATFORM_PAYMENT_FAIL = 4;
	public final static int RC_PLATFORM_PAYMENT_CANCEL = 5;
	public final static int RC_PLATFORM_PAYMENT_NETWORKERROR = 6;
	
    public final static String FROM_ASSITIVE = "fromeAssitive";
	
	/********************SharedPreferences*********************/
    public final static String kUuid = "Uuid";
    /**
     * Holds the boolean guest-login flag, which defaults to false when unset.
     */
    public final static String kGuestLogin = "guestLogin";
    public final static String kLastLoginName = "LastLoginName";
    public final static String kLastUid = "LastUid";
    public final static String kLoginType = "loginType";
    /**
     * The key is the prefix plus the channel ID, giving "loginType100000" for the first channel;
     * cleanData removes only this one of the three.
     */
    public final static String kLoginTypefb = kLoginType + SDKChannelEnum.getChannelId(AccountChannel.FACEBOOK);
    public final static String kLoginTypegp = kLoginType + SDKChannelEnum.getChannelId(AccountChannel.GOOGLE);
    public final static String kLoginTypetw = kLoginType + SDKChannelEnum.getChannelId(AccountChannel.TWITTER);
    public final static String kToken = "Token";
    public final static String kPassword = "Password";
    
    /**
     * Holds how many third_ rows are stored; getAccountThird treats a missing count as zero rows.
     */
    public final static String kThirdNum = "thirdNum";
    /**
     * Entries are stored as third_0, third_1 and so on, with their count under thirdNum. The field
     * order is shared by the writer and reader in TalreVikGeneraryUsing.
     */
    public final static String kThirdInfoPrefix = "third_";  //uid,channel,thirdparty_uid,token,name,email
    /**
     * 1 marks a formal user for isFormalUser; any other value does not.
     */
    public final static String kFormalBind = "FormalBind";
    public final static String kEmail = "email";
    public final static String kStatus = "status";
    
    /**
     * Holds the SDK build recorded at the last login save; check() clears the login when it
     * differs from the running build.
     */
    public final static String kSdkVersion = "sdkVersion";
    
    /**********************************************************/
    
    /********************login module*************************/
    public final static String SALT = "YOUR_SALT_HERE"; 
    /**********************************************************/
}
