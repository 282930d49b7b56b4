package com.yy.gamesdk.payment;

/**
 * Object a payment hands to the pay page's JavaScript; implementations mark pay with @JavascriptInterface.
 */
public interface PayInterface {
	void pay(String paycode, String extData);
}
