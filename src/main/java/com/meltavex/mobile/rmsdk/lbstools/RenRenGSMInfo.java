package com.meltavex.mobile.rmsdk.lbstools;

/**
 * A GSM/UMTS/LTE cell: country and network code, area and cell id. Formatted "&cl=gsm|mcc|mnc|lac|cid|".
 */
public class RenRenGSMInfo extends RenRenStationInfo {
    public String mcc;
    public String mnc;
    public String lac;
    public String cellId;

    public RenRenGSMInfo(String mcc, String mnc, String lac, String cellId) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
    }

    @Override
    public String toFormatString() {
        return "&cl=gsm|" + mcc + "|" + mnc + "|" + lac + "|" + cellId + "|";
    }
}
