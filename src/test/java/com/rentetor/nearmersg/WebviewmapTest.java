/*
 * Checks Webviewmap under Robolectric: where it centers the map search, how it asks for permission
 * or location settings, and the progress dialog and toasts it shows. It also covers how its
 * WebView clients answer navigation, geolocation prompts and errors. Each test sets permission and
 * providers on the shadow LocationManager before start(), because the location is read while the
 * activity is set up. Helpers read the private mWebview field by reflection and build expected
 * URLs with search(), which MainActivityTest reuses.
 */
package com.rentetor.nearmersg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebviewmapTest {
	/**
	 * Shadow of the application's LocationManager, the one GPSTracker queries here; provider
	 * states and last locations set on it decide the search center.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Tests that skip this call run with the fine location permission denied.
	 */
	private void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * The provider is enabled too, since GPSTracker skips disabled providers before asking for a
	 * last known location.
	 */
	private void setLocation(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		locations.setProviderEnabled(provider, true);
		locations.setLastKnownLocation(provider, location);
	}

	/**
	 * setup() drives the activity through create, start and resume, so the location read and first
	 * page load are done when it returns.
	 */
	static Webviewmap start(Intent intent) {
		return Robolectric.buildActivity(Webviewmap.class, intent).setup().get();
	}

	private static Webviewmap start(String type) {
		return start(new Intent(RuntimeEnvironment.getApplication(), Webviewmap.class).putExtra("message", type));
	}

	/**
	 * Read afresh on each call, because choosing a type from the menu replaces the field with a
	 * new WebView.
	 */
	static WebView webView(Webviewmap activity) {
		return ReflectionHelpers.getField(activity, "mWebview");
	}

	private static WebViewClient client(Webviewmap activity) {
		return shadowOf(webView(activity)).getWebViewClient();
	}

	/**
	 * The first child of the content frame is the view last passed to setContentView.
	 */
	private static Object content(Webviewmap activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static String search(String type, String sll) {
		return "https://maps.google.com/maps?q=" + type + "&mrt=yp&sll=" + sll + "&output=kml";
	}

	@Test
	public void loadsTheSearchAtTheGpsLocationUntilThePageFinishes() {
		grantLocation();
		// The network provider gets a different point, so a URL with 1.25,103.75 proves GPS is
		// asked first.
		setLocation(LocationManager.NETWORK_PROVIDER, 9.0, 9.0);
		setLocation(LocationManager.GPS_PROVIDER, 1.25, 103.75);
		Webviewmap activity = start("Cafe");

		// Null means no permission request was made, since the permission is already granted.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(search("Cafe", "1.25,103.75"), shadowOf(webView(activity)).getLastLoadedUrl());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading...", shadowOf(dialog).getMessage());
		assertSame(webView(activity), content(activity));

		// Finishing the page must dismiss the progress dialog shown at start.
		client(activity).onPageFinished(webView(activity), search("Cafe", "1.25,103.75"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void takesTheNetworkLocationWhenGpsHasNone() {
		grantLocation();
		// GPS is on but has no last known location, so GPSTracker falls through to the network
		// provider.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		setLocation(LocationManager.NETWORK_PROVIDER, 1.5, 103.5);

		assertEquals(search("Bank", "1.5,103.5"), shadowOf(webView(start("Bank"))).getLastLoadedUrl());
	}

	@Test
	public void withoutPermissionAsksForItAndReloadsOnceGranted() {
		Webviewmap activity = start("Spa");

		// Without a grant only ACCESS_FINE_LOCATION is requested, and the search still loads,
		// centered at 0.0,0.0.
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		assertEquals(search("Spa", "0.0,0.0"), shadowOf(webView(activity)).getLastLoadedUrl());

		grantLocation();
		setLocation(LocationManager.GPS_PROVIDER, 1.25, 103.75);
		// The grant is delivered by hand with request code 2; the activity must then read the
		// location again and reload the search.
		activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(search("Spa", "1.25,103.75"), shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void withEveryProviderOffOffersTheLocationSettings() {
		grantLocation();
		// With both providers off, GPSTracker leaves canGetLocation false, which must bring up the
		// settings alert.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Webviewmap activity = start("Zoo");

		assertEquals(search("Zoo", "0.0,0.0"), shadowOf(webView(activity)).getLastLoadedUrl());
		// The settings alert is shown before the progress dialog.
		AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's listener runs from a message posted to the main looper, so the looper must
		// run before the started activity shows up.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void menuItemSwitchesTypeAndItsFirstNavigationShowsTheHint() {
		grantLocation();
		setLocation(LocationManager.GPS_PROVIDER, 1.25, 103.75);
		Webviewmap activity = start("Cafe");
		WebView first = webView(activity);
		Dialog firstDialog = ShadowDialog.getLatestDialog();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// The options menu is expected to hold 20 items.
		assertEquals(20, menu.size());

		// Choosing item3 must build a new WebView and a new progress dialog, and search for Bank
		// at the same location.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.item3)));
		WebView second = webView(activity);
		assertNotSame(first, second);
		assertEquals(search("Bank", "1.25,103.75"), shadowOf(second).getLastLoadedUrl());
		assertNotSame(firstDialog, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertSame(second, content(activity));

		// The hint toast must be cancelled exactly 3000 ms after it appears: still live at 2999 ms
		// and cancelled one millisecond later.
		client(activity).shouldOverrideUrlLoading(second, "http://maps.google.com/maps?cid=1");
		Toast hint = ShadowToast.getLatestToast();
		assertEquals("Click Here For Your Location-->", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
		assertFalse(shadowOf(hint).isCancelled());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(hint).isCancelled());
	}

	@Test
	public void navigationStaysInTheWebViewWhichBecomesTheContent() {
		grantLocation();
		Webviewmap activity = start("Park");
		WebView web = webView(activity);
		String next = "http://maps.google.com/maps?cid=2";

		// True means the WebView loads the link itself rather than handing it to another app.
		assertTrue(client(activity).shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		assertSame(web, content(activity));
	}

	@Test
	public void geolocationPromptHandsTheAnswerToThePage() {
		grantLocation();
		Webviewmap activity = start("Park");
		final List<Object> answers = new ArrayList<>();
		String origin = "http://maps.google.com";

		// For each answer the callback records origin, allow, retain, so the list gets three
		// entries per prompt; retain is false both times.
		for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin,
					(o, allow, retain) -> answers.addAll(Arrays.asList(o, allow, retain)));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(origin + " wants to use your location", shadowOf(prompt).getMessage());
			prompt.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.<Object>asList(origin, true, false, origin, false, false), answers);
	}

	@Test
	public void loadErrorShowsAToast() {
		grantLocation();
		Webviewmap activity = start("Park");
		// A host lookup failure, as when offline, must produce the connection toast.
		client(activity).onReceivedError(webView(activity), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", "http://x");
		assertEquals(" Error Check Your Internet Connection...", ShadowToast.getTextOfLatestToast());
	}
}
