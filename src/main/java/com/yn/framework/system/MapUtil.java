package com.yn.framework.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an address to an installed map app, chosen by the label the user picked.
 */
public class MapUtil {

    /**
     * mapName is the label shown for the app: "高德地图" (Amap) or "百度地图" (Baidu Map); the map
     * searches the address.
     */
    public static void startMap(Activity activity, String address, String mapName) {
        String value = Uri.encode(StringUtil.getString(address));
        Intent intent;
        if ("高德地图".equals(mapName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://poi?sourceApplication="
                    + activity.getPackageName() + "&keywords=" + value));
            intent.setPackage("com.autonavi.minimap");
        } else if ("百度地图".equals(mapName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/geocoder?src="
                    + activity.getPackageName() + "&address=" + value));
            intent.setPackage("com.baidu.BaiduMap");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + value));
        }
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            SystemUtil.printlnInfo("no map app for " + mapName);
        }
    }
}
