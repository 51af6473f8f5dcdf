/*
 * A concrete bridge activity that leaves the payment, login and extra-data hooks empty, so those
 * calls from Unity do nothing.
 */
package com.calrolin.Sdk;

public class MainActivity extends SDKBridgeActivity {

	@Override
	public void Pay(float price, String itemId, int amount, String productName,
			String ext, String serverId) {

	}

	@Override
	public void Login(String extraData) {
	}

	@Override
	public void SetExtraData(String extraData) {
	}

}
