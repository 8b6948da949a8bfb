/*
 * Plain holder for one Wi-Fi access point's scan details, as public fields.
 */
package com.pellezo.card.location;

public class MyWifiInfo {

	public String macAddress;
	public String ssid;
	
	public int channel;
	
	public int singalStrength;
	public String signalToNoise;
	
	public long age;
}
