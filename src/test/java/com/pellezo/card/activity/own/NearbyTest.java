package com.pellezo.card.activity.own;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.locate.RenRenLocation;
import com.meltavex.mobile.rmsdk.locate.RenRenLocationManager;
import com.meltavex.mobile.rmsdk.locate.listener.RenRenLocationListener;
import com.meltavex.mobile.rmsdk.place.GetEvaluationCommentsRequest;
import com.meltavex.mobile.rmsdk.place.NearbyActivityListByLatLontRequest;
import com.pellezo.card.R;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.message.PeopleTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * People nearby: the phone's position (Android's LocationManager) sent to the server, the users
 * within reach listed and asked for an exchange; the places SDK's own locating.
 */
public class NearbyTest extends PeopleTestCase {
    private ShadowLocationManager mLocations;

    @Before
    public void gps() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mLocations = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void usersNearbyAreListedAndAsked() throws Exception {
        // B is 1 km away, C in another city
        asUser(sB);
        PellezoCardApi.lbsNear(sB, "116.4", "39.909");
        String c = signUpWithCard("13900000003", "Cid", "Corp");
        asUser(c);
        PellezoCardApi.lbsNear(c, "121.47", "31.23");

        actAs(MOBILE_A);
        NearbyActivity nearby = open(NearbyActivity.class, null);
        mLocations.simulateLocation(fix(39.9, 116.4));
        final ListView list = nearby.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("1.0 km", ((TextView) row(list, 0).findViewById(R.id.distance)).getText().toString());
        row(list, 0).findViewById(R.id.btn_add_to_contact).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getContext().getString(R.string.status_request_sended).equals(
                        ((TextView) row(list, 0).findViewById(R.id.status)).getText().toString());
            }
        });
        asUser(sB);
        assertEquals("1", PellezoCardApi.getCardStatus(sA, sB).getData().getReqStatus());
    }

    @Test
    public void theScreenWithoutLocationPermissionOffersARetry() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        actAs(MOBILE_A);
        NearbyActivity nearby = open(NearbyActivity.class, null);
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.network_view).getVisibility());
    }

    @Test
    public void placesSdkLocatesThroughTheServer() {
        mLocations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, 116.4));
        final RenRenLocation[] located = new RenRenLocation[1];
        RenRenLocationManager.getInstance(RuntimeEnvironment.getApplication()).startLocateSingle(
                new RenRenLocationListener() {
                    @Override
                    public void onLocatedFailed(RRException e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onLocationSucceeded(RenRenLocation location) {
                        located[0] = location;
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return located[0] != null;
            }
        });
        // the server's answer: the position and, with no place near it, the position as address
        assertEquals(39.9, located[0].latitude, 0.0001);
        assertEquals(116.4, located[0].longitude, 0.0001);
        assertEquals("39.900000,116.400000", located[0].address);
    }

    @Test
    public void evaluationCommentsRequestSendsTheExcludeOption() throws Exception {
        GetEvaluationCommentsRequest request = new GetEvaluationCommentsRequest(1, 2);
        request.setExcludeList(1);
        assertEquals("1", request.getRequestEntity().getBasicParams().getString("exclude_list"));
    }

    @Test
    public void nearbyActivitiesRequestFromGpsSendsItsRequestTime() throws Exception {
        NearbyActivityListByLatLontRequest request = new NearbyActivityListByLatLontRequest(116400000, 39900000, 0);
        assertEquals("0", request.getRequestEntity().getBasicParams().getString("request_time"));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
