package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells the phone is registered in and hears, and its identity, from the TelephonyManager. What
 * the platform doesn't give (no permission, no SIM) is left out.
 */
public class StationManager {

    private static StationManager mInstance;
    private final TelephonyManager mTelephony;

    private StationManager(Context context) {
        mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized StationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StationManager(context);
        }
        return mInstance;
    }

    /**
     * The registered cell, or null when it is not known.
     */
    public RenRenStationInfo getStationInfo() {
        try {
            CellLocation location = mTelephony == null ? null : mTelephony.getCellLocation();
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) location;
                if (gsm.getCid() < 0) {
                    return null;
                }
                String operator = mTelephony.getNetworkOperator();
                boolean hasOperator = operator != null && operator.length() > 3;
                return new RenRenGSMInfo(hasOperator ? operator.substring(0, 3) : "", hasOperator ? operator.substring(3) : "",
                        String.valueOf(gsm.getLac()), String.valueOf(gsm.getCid()));
            }
            if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) location;
                return new RenRenCDMAInfo(String.valueOf(cdma.getSystemId()), String.valueOf(cdma.getNetworkId()),
                        String.valueOf(cdma.getBaseStationId()), cdma.getBaseStationLongitude(),
                        cdma.getBaseStationLatitude());
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return null;
    }

    /**
     * The cells heard besides the registered one, or null when there are none.
     */
    public RenRenNeighborsInfo getNeiborStationInfo() {
        List<String[]> cells = new ArrayList<String[]>();
        try {
            List<CellInfo> infos = mTelephony == null ? null : mTelephony.getAllCellInfo();
            if (infos != null) {
                for (CellInfo info : infos) {
                    if (info.isRegistered()) {
                        continue;
                    }
                    if (info instanceof CellInfoGsm) {
                        CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                        cells.add(new String[]{String.valueOf(id.getCid()), String.valueOf(id.getLac()),
                                String.valueOf(((CellInfoGsm) info).getCellSignalStrength().getDbm())});
                    } else if (info instanceof CellInfoLte) {
                        CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                        cells.add(new String[]{String.valueOf(id.getCi()), String.valueOf(id.getTac()),
                                String.valueOf(((CellInfoLte) info).getCellSignalStrength().getDbm())});
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return cells.isEmpty() ? null : new RenRenNeighborsInfo(cells);
    }

    public String getIMEI() {
        try {
            String imei = mTelephony == null ? null : mTelephony.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getIMSI() {
        try {
            String imsi = mTelephony == null ? null : mTelephony.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
