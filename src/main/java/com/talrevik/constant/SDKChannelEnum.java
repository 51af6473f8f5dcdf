/*
 * Maps the login and payment channels to the numeric string IDs stored in preferences and sent
 * with account data, and looks an account channel back up from its ID. The maps are filled in a
 * static initializer, so any static use, including SDKConstant's key fields, sees them populated.
 */
package com.talrevik.constant;

import java.util.EnumMap;

public class SDKChannelEnum {
	public enum AccountChannel{
		FACEBOOK,GOOGLE,TWITTER;
	}
	public enum PaymentChannel{
		APP_STORE,GOOLE_PLAY,THIRD_PAYMENT;
	};
	public static EnumMap<AccountChannel, String> accountChannel = new EnumMap<AccountChannel, String>(AccountChannel.class);
	
	public static EnumMap<PaymentChannel, String> paymentChannel = new EnumMap<PaymentChannel, String>(PaymentChannel.class);
	
	static{
		accountChannel.put(AccountChannel.FACEBOOK, "100000");
		accountChannel.put(AccountChannel.GOOGLE, "100001");
		accountChannel.put(AccountChannel.TWITTER, "100002");
		
		paymentChannel.put(PaymentChannel.APP_STORE, "200000");
		paymentChannel.put(PaymentChannel.GOOLE_PLAY, "200001");
		paymentChannel.put(PaymentChannel.THIRD_PAYMENT, "200003");
	};
	
	public static String getChannelId(AccountChannel channelEnum){
		// Returns null only for a null argument, since every AccountChannel has an ID.
		return accountChannel.get(channelEnum);
	}
	
	/**
	 * Compares the ID against each channel in turn, so "100001" returns GOOGLE; an unknown or null
	 * ID returns null.
	 */
	public static AccountChannel getChannelEnum(String channelId){
		if(accountChannel == null){
			return null;
		}
		if(accountChannel.containsKey(AccountChannel.FACEBOOK)
				&& accountChannel.get(AccountChannel.FACEBOOK).equals(channelId)){
			return AccountChannel.FACEBOOK;
		}
		if(accountChannel.containsKey(AccountChannel.GOOGLE)
				&& accountChannel.get(AccountChannel.GOOGLE).equals(channelId)){
			return AccountChannel.GOOGLE;
		}
		if(accountChannel.containsKey(AccountChannel.TWITTER)
				&& accountChannel.get(AccountChannel.TWITTER).equals(channelId)){
			return AccountChannel.TWITTER;
		}
		return null;
	}
	
	
}
