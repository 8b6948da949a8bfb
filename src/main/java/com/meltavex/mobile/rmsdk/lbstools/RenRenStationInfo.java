package com.meltavex.mobile.rmsdk.lbstools;

/**
 * The cell the phone is registered in, as it goes into the locate request.
 */
public abstract class RenRenStationInfo {

    public abstract String toFormatString();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toFormatString().equals(((RenRenStationInfo) o).toFormatString());
    }

    @Override
    public int hashCode() {
        return toFormatString().hashCode();
    }
}
