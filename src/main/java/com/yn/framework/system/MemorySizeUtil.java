package com.yn.framework.system;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free storage of the device.
 */
public class MemorySizeUtil {

    /**
     * Free bytes of the internal data partition, in MB.
     */
    public static double getAvailableInternalMemorySizeM() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / 1024.0 / 1024.0;
    }
}
