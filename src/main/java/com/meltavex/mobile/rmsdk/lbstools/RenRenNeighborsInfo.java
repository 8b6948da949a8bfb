package com.meltavex.mobile.rmsdk.lbstools;

import java.util.List;

/**
 * The other cells the phone hears. Formatted "&nc=" and, per cell, "cid,lac,dbm;".
 */
public class RenRenNeighborsInfo {
    private final List<String[]> mCells;

    /** Each cell as {cid, lac, dbm}. */
    public RenRenNeighborsInfo(List<String[]> cells) {
        mCells = cells;
    }

    public String toFormatString() {
        StringBuilder bf = new StringBuilder("&nc=");
        for (String[] cell : mCells) {
            bf.append(cell[0]).append(',').append(cell[1]).append(',').append(cell[2]).append(';');
        }
        return bf.toString();
    }
}
