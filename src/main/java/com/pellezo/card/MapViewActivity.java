/*
 * Shows a map centred on an address passed in the launching intent under the "address" extra, and
 * offers to open the same address in an installed external map app. setViewData reads the address
 * and starts a forward geocode, and the shared listener hands any usable coordinates to
 * setBaiduMapData, which sets the location layer, animates the camera and drops a marker.
 * setBaiduMapData and the lifecycle callbacks depend on mMapView and mBaiduMap, which are assigned
 * in initView. The GeoCoder held in mSearch is replaced on each search and released in onDestroy.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.MapUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String URL = "";
	/**
	 * Both callbacks return early on a null result, an error code or a missing location, so a
	 * failed lookup leaves the map at its initial view with no marker. Only forward geocoding is
	 * requested in searchGPS.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR
					|| result.getLocation() == null) {
				return;
			}
			setBaiduMapData(result.getLocation());
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR
					|| result.getLocation() == null) {
				return;
			}
			setBaiduMapData(result.getLocation());
		}
	};
	private ProgressDialog dialog;
	private GeoCoder mSearch;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.mapview);
		// Clicks on the right-hand button are routed to onClick, which builds the external map
		// menu.
		findViewById(R.id.right).setOnClickListener(this);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.map_back) {
			finish();
		} else if (view.getId() == R.id.right) {
			// The menu holds a label only for each map app package found installed. The chosen
			// label string reaches MapUtil.startMap as its third argument, together with the
			// intent's address.
			List<String> array = new ArrayList<String>();
			if (SystemUtil.isPackage("com.autonavi.minimap")) {
				array.add("高德地图");
			}
			if (SystemUtil.isPackage("com.baidu.BaiduMap")) {
				array.add("百度地图");
			}
			// With neither app installed, a toast is shown instead of an empty menu.
			if (array.size() == 0) {
				ToastUtil.showNormalMessage("没有找到第三方的app地图应用");
			} else {
				ListMenuFloatWindow floatWindow = new ListMenuFloatWindow(
						this, new ListMenuFloatWindow.OnItemListener() {

							@Override
							public void onItemClick(String position) {
								MapUtil.startMap(MapViewActivity.this,
										getIntent().getStringExtra("address"),
										position);
							}
						});
				floatWindow.show(array);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	public void onDestroy() {
		// The GeoCoder is released and cleared before the MapView is destroyed.
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		mMapView.onDestroy();
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void initView() {
		super.initView();
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		String address = getIntent().getExtras().getString("address");
		searchGPS(address);
	}

	private void setBaiduMapData(LatLng point) {
		// Accuracy is fixed at 30 and direction at 100, so the location indicator comes from the
		// geocoded point, not from device positioning.
		MyLocationData locData = new MyLocationData.Builder().accuracy(30.0f)
				.direction(100).latitude(point.latitude)
				.longitude(point.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		MapStatus.Builder builder = new MapStatus.Builder();
		// Zoom 18 frames the geocoded point closely. The marker added next marks the same point.
		builder.target(point).zoom(18.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
		addOverlay(point);
	}

	private void addOverlay(LatLng point) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mBaiduMap.addOverlay(option);
	}

	private void searchGPS(String address) {
		// The previous GeoCoder is released first, so only one instance and one pending search
		// exist at a time.
		if (mSearch != null) {
			mSearch.destroy();
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		mSearch.geocode(new GeoCodeOption().city("").address(address));
	}
}
