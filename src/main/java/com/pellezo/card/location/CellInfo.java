/*
 * Plain holder for one cell tower reading: its identifiers, source location and radio type.
 */
package com.pellezo.card.location;

import android.telephony.CellLocation;

public class CellInfo {
	
	public CellLocation infoSource;
	
	public int cellId;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	
	public int locationAreaCode;
	
	public String radioType;
}
