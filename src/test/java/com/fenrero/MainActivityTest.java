/*
 * Robolectric tests of MainActivity. Each test builds the activity, either through start() or
 * through startWith(), which stubs connectivity first, and then checks the WebView with id
 * visorweb through its shadow: the loaded URL, its settings, its chrome and view clients, and its
 * history. The network() and geolocation() helpers build the inputs and capture the outputs for
 * the two checks that need them. Toasts and started activities are read from Robolectric's
 * recorded state, so each check resets or clears that state before it acts.
 */
package com.fenrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.agla.agla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * URL the activity must load on every start; its scheme, host and default port are also the
     * only origin allowed geolocation.
     */
    private static final String PORTAL = "https://www.portal.example/app";
    /**
     * Exact toast text expected when no network reports as connected.
     */
    private static final String AVISO = "Compruebe su conexión a internet";

    /**
     * setup() runs the lifecycle through resume, so by the time this returns the portal load and
     * the permission request have already happened.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.visorweb));
    }

    @Test
    public void startLoadsThePortalWithItsSettings() {
        MainActivity activity = start();
        WebView visor = activity.findViewById(R.id.visorweb);
        assertTrue(visor.isShown());
        assertEquals(PORTAL, shadowOf(visor).getLastLoadedUrl());
        RoboWebSettings settings = (RoboWebSettings) visor.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getGeolocationEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getJavaScriptCanOpenWindowsAutomatically());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // With a null JsResult, the chrome client must still return false, which leaves the alert
        // to the WebView's default handling.
        assertFalse(shadowOf(visor).getWebChromeClient().onJsAlert(visor, PORTAL, "hola", null));
    }

    @Test
    public void warnsWithoutConnectionAndLoadsThePortalAnyway() {
        NetworkInfo wifiOn = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobileOff = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        // Connected Wi-Fi gives no toast whether mobile info is disconnected or missing (null).
        // Only both disconnected yields the warning, and startWith asserts the portal loads in
        // every case.
        assertNull(startWith(wifiOn, mobileOff));
        assertNull(startWith(wifiOn, null));
        assertEquals(AVISO, startWith(wifiOff, mobileOff));
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // Detailed state mirrors the coarse state so both views of the info agree; subtype 0 and
        // available=true stay fixed.
        NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detail, type, 0, true, state);
    }

    /** Starts with these Wi-Fi and mobile network infos (null: missing); returns the latest toast. */
    private String startWith(NetworkInfo wifi, NetworkInfo mobile) {
        // Clearing prior toasts makes getTextOfLatestToast return null when this start shows none.
        ShadowToast.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // get() before setup() returns the not-yet-created activity, so the stubs below are in
        // place before any lifecycle code reads connectivity.
        ConnectivityManager connectivity =
                (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        MainActivity activity = controller.setup().get();
        assertEquals(PORTAL, web(activity).getLastLoadedUrl());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void asksForFineLocationUnlessGrantedOrRationaleDue() {
        MainActivity activity = start();
        // The first start must request fine location with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Package manager state persists across activities in one test, so the next start sees the
        // rationale as due and must not request.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertNull(shadowOf(start()).getLastRequestedPermission());

        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        // With rationale off but the permission already granted, no request is made either.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void geolocationOnlyForThePortalOriginAndNeverRemembered() {
        WebChromeClient chrome = web(start()).getWebChromeClient();
        // Host matching ignores case and a trailing slash. An http scheme, an explicit port,
        // another host and a null origin are all refused.
        assertTrue(geolocation(chrome, "https://www.portal.example/"));
        assertTrue(geolocation(chrome, "https://WWW.Portal.Example"));
        for (String other : new String[] {"http://www.portal.example/", "https://www.portal.example:8443/",
                "https://other.example/", null}) {
            assertFalse(other, geolocation(chrome, other));
        }
    }

    /** Asks the page's geolocation prompt for the origin; returns the answer, which is never to be retained. */
    private static boolean geolocation(WebChromeClient chrome, String origin) {
        // One-element array lets the lambda write the answer; if the callback never runs, the
        // result stays false.
        boolean[] allowed = new boolean[1];
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
            // Every prompt answer must pass retain=false, so no choice is remembered.
            assertFalse(retain);
            allowed[0] = allow;
        });
        return allowed[0];
    }

    @Test
    public void outsideLinksOpenOutsideAndOthersStayInTheWebView() {
        MainActivity activity = start();
        WebView visor = activity.findViewById(R.id.visorweb);
        WebViewClient client = shadowOf(visor).getWebViewClient();
        // Clearing earlier intents ensures each getNextStartedActivity returns the intent this
        // loop's link produced.
        shadowOf(activity).clearNextStartedActivities();
        Intent intent = null;
        for (String link : new String[] {"https://www.fuel-shop.example/", "https://www.purchasing-hub.example/",
                "https://www.google.es/maps/dir/"}) {
            // Returning true means the WebView does not load the link itself; an ACTION_VIEW
            // intent carrying the same URL is started instead.
            assertTrue(client.shouldOverrideUrlLoading(visor, link));
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
        }
        // Only the last link, the maps directions URL, is checked for an explicit target
        // component.
        assertEquals("com.google.android.maps.MapsActivity", intent.getComponent().getClassName());

        // A path under the same shop host is not overridden, so matching is on the full URL rather
        // than the host alone.
        assertFalse(client.shouldOverrideUrlLoading(visor, "https://www.fuel-shop.example/tienda"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backWalksTheHistoryThenLeaves() {
        MainActivity activity = start();
        WebView visor = activity.findViewById(R.id.visorweb);
        // Two entries give the first back press a page to return to.
        shadowOf(visor).pushEntryToHistory(PORTAL);
        shadowOf(visor).pushEntryToHistory(PORTAL + "/pedidos");
        activity.onBackPressed();
        assertEquals(1, shadowOf(visor).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second press is expected to finish the activity instead of going back again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
