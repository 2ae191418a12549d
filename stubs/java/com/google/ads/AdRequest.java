package com.google.ads;

/**
 * Stand-in for the AdMob SDK's ad request. It keeps nothing.
 */
public class AdRequest {
	public void addTestDevice(String deviceId) {
	}
}
