/*
 * Shows nearby places of one type by loading a Google Maps query in a full-screen WebView built in
 * code. The search term comes from the launching intent's "message" extra, and the position comes
 * from GPSTracker after fine location permission is requested. onCreate and loadSearch follow the
 * same steps: read the location, build the URL, attach clients, show a progress dialog and load.
 * The options menu is chosen by the current term, and picking an item reloads through loadSearch
 * with that item's condensed title. A granted permission result also reloads with the current
 * term, and page geolocation requests are answered through an Allow/Deny dialog.
 */
package com.rentetor.nearmersg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

public class Webviewmap extends AppCompatActivity {
	/**
	 * The WebView on screen; loadSearch swaps in a new one and destroys this one.
	 */
	private WebView mWebview;
	/**
	 * Recreated on each load and dismissed when a page finishes or when the permission is granted.
	 */
	ProgressDialog progressDialog;
	WebView web;
	String url;
	double latitude;
	double longitude;
	GPSTracker gps;
	private GoogleMap mMap;
	/**
	 * Search term put in the q parameter; it also decides which menu onCreateOptionsMenu inflates.
	 */
	String type="atm";
	String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
	/**
	 * Checked in onRequestPermissionsResult so only this class's request triggers a reload.
	 */
	private static final int REQUEST_CODE_PERMISSION = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent's "message" extra replaces the field's initial value before anything uses it.
		type = getIntent().getExtras().getString("message");

		try {
			if (ActivityCompat.checkSelfPermission(this, mPermission)
					!= PackageManager.PERMISSION_GRANTED) {

				// The permission answer arrives later, so the location read below does not wait
				// for it; onRequestPermissionsResult reloads the search once it is granted.
				ActivityCompat.requestPermissions(Webviewmap.this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If no location is available, the settings alert is shown and latitude/longitude keep
		// their earlier values (0.0 on first create), and the page still loads.
		gps = new GPSTracker(Webviewmap.this);
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		} else {
			gps.showSettingsAlert();
		}
		url="https://maps.google.com/maps?q="+type+"&mrt=yp&sll="+latitude+","+longitude+"&output=kml";
		// The WebView is the whole content view, so no layout resource is used.
		mWebview = new WebView(this);
		setContentView(mWebview);
		mWebview.getSettings().setJavaScriptEnabled(true);

		// The second setWebViewClient call below replaces this client before loadUrl runs, so only
		// that client's callbacks fire.
		mWebview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(Webviewmap.this, description,
						Toast.LENGTH_SHORT).show();
			}
		});
		// Geolocation requests from the loaded page go to promptGeolocation rather than being
		// granted silently.
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
														   GeolocationPermissions.Callback callback) {
				promptGeolocation(origin, callback);
			}
		});
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setBuiltInZoomControls(false);

		// Shown before loading starts; onPageFinished closes it.
		progressDialog = new ProgressDialog(Webviewmap.this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		mWebview.setWebViewClient(new WebViewClient() {


			// Returning true after loading the URL here keeps link navigation inside this WebView
			// rather than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				setContentView(mWebview);



				return true;
			}

			// onPageFinished can fire for several pages in one navigation, so the isShowing check
			// stops repeat dismissals.
			public void onPageFinished(WebView view, String url) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(Webviewmap.this,
						" Error Check Your Internet Connection...",
						Toast.LENGTH_SHORT).show();
			}
		});

		mWebview.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Matching is exact and case-sensitive; a term that matches no branch leaves the menu
		// empty, yet true is still returned so it is shown.
		if(type.equals("Airport"))
		{
			getMenuInflater().inflate(R.menu.airport, menu);
		}

		else if(type.equals("Atm"))
		{
			getMenuInflater().inflate(R.menu.atm, menu);
		}
		else if(type.equals("Bank"))
		{
			getMenuInflater().inflate(R.menu.bank, menu);
		}
		else if(type.equals("Bars"))
		{
			getMenuInflater().inflate(R.menu.bars, menu);
		}
		else if(type.equals("BusStation"))
		{
			getMenuInflater().inflate(R.menu.bus_station, menu);
		}
		else if(type.equals("Cafe"))
		{
			getMenuInflater().inflate(R.menu.cafe, menu);
		}
		else if(type.equals("CarWash"))
		{
			getMenuInflater().inflate(R.menu.car_wash, menu);
		}
		else if(type.equals("Doctor"))
		{
			getMenuInflater().inflate(R.menu.doctor, menu);
		}
		else if(type.equals("FireStation"))
		{
			getMenuInflater().inflate(R.menu.fire_station, menu);
		}
		else if(type.equals("GasStation"))
		{
			getMenuInflater().inflate(R.menu.gas_station, menu);
		}
		else if(type.equals("GroceryStore"))
		{
			getMenuInflater().inflate(R.menu.grocery_store, menu);
		}
		else if(type.equals("Hospital"))
		{
			getMenuInflater().inflate(R.menu.hospital, menu);
		}
		else if(type.equals("Hotal"))
		{
			getMenuInflater().inflate(R.menu.hotel, menu);
		}
		else if(type.equals("MovieTheatre"))
		{
			getMenuInflater().inflate(R.menu.movie_theatre, menu);
		}
		else if(type.equals("Park"))
		{
			getMenuInflater().inflate(R.menu.park, menu);
		}
		else if(type.equals("Parking"))
		{
			getMenuInflater().inflate(R.menu.parking, menu);
		}
		else if(type.equals("Pharmacies"))
		{
			getMenuInflater().inflate(R.menu.pharmacies, menu);
		}
		else if(type.equals("Pizza"))
		{
			getMenuInflater().inflate(R.menu.pizza, menu);
		}
		else if(type.equals("Police"))
		{
			getMenuInflater().inflate(R.menu.police, menu);
		}
		else if(type.equals("PostOffice"))
		{
			getMenuInflater().inflate(R.menu.post_office, menu);
		}
		else if(type.equals("Restaurant"))
		{
			getMenuInflater().inflate(R.menu.restaurant, menu);
		}
		else if(type.equals("School"))
		{
			getMenuInflater().inflate(R.menu.school, menu);
		}
		else if(type.equals("ShopingMall"))
		{
			getMenuInflater().inflate(R.menu.shoping_mall, menu);
		}
		else if(type.equals("Spa"))
		{
			getMenuInflater().inflate(R.menu.spa, menu);
		}
		else if(type.equals("TaxiStand"))
		{
			getMenuInflater().inflate(R.menu.taxi_stand, menu);
		}
		else if(type.equals("TrainStation"))
		{
			getMenuInflater().inflate(R.menu.train_station, menu);
		}
		else if(type.equals("University"))
		{
			getMenuInflater().inflate(R.menu.university, menu);
		}
		else if(type.equals("Zoo"))
		{
			getMenuInflater().inflate(R.menu.zoo, menu);
		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items item1 to item20 are handled the same way: the condensed title from the menu
		// resource becomes the new search term. Any other id goes to the superclass.
		switch (item.getItemId()) {
			case R.id.item1:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item2:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item3:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item4:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item5:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item6:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item7:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item8:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item9:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item10:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item11:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item12:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item13:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item14:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item15:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item16:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item17:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item18:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item19:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			case R.id.item20:{
				String mytype = (String) item.getTitleCondensed();
				loadSearch(mytype);
				return true;}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The reload happens only for this request code with a first result of granted. The dialog
		// from the load in progress is dismissed first because loadSearch creates and shows a new
		// one.
		if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			progressDialog.dismiss();
			loadSearch(type);
		}
	}

	/**
	 * Repeats onCreate's steps for a new term. Unlike onCreate, it replaces the existing WebView
	 * and adds a hint toast on link clicks.
	 */
	public void loadSearch(String mytype)
	{
		// Stored so that later menu creation and the permission-result reload use this term.
		type=mytype;
		try {
			if (ActivityCompat.checkSelfPermission(this, mPermission)
					!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(Webviewmap.this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		gps = new GPSTracker(Webviewmap.this);
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		} else {
			gps.showSettingsAlert();
		}
		url="https://maps.google.com/maps?q="+type+"&mrt=yp&sll="+latitude+","+longitude+"&output=kml";
		// The old view is kept so it can be destroyed once the new one has taken its place as
		// content.
		WebView oldWebview = mWebview;
		mWebview = new WebView(this);
		setContentView(mWebview);
		oldWebview.destroy();
		mWebview.getSettings().setJavaScriptEnabled(true);

		mWebview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(Webviewmap.this, description,
						Toast.LENGTH_SHORT).show();
			}
		});
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
														   GeolocationPermissions.Callback callback) {
				promptGeolocation(origin, callback);
			}
		});
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setBuiltInZoomControls(false);

		// A fresh dialog is assigned to the field, so onPageFinished and
		// onRequestPermissionsResult act on the current load's dialog.
		progressDialog = new ProgressDialog(Webviewmap.this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		mWebview.setWebViewClient(new WebViewClient() {


			// Same as onCreate's client, but each followed link also shows a location hint toast.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				setContentView(mWebview);
				final Toast toast = Toast.makeText(getApplicationContext(), "Click Here For Your Location-->", Toast.LENGTH_SHORT);
				toast.show();
				// The Handler is created on the UI thread, where WebViewClient callbacks run, so
				// the cancel runs there too.
				Handler handler = new Handler();
				// Cancels the toast 3000 ms after it appears.
				handler.postDelayed(new Runnable() { public void run() { toast.cancel(); } }, 3000);


				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(Webviewmap.this,
						" Error Check Your Internet Connection...",
						Toast.LENGTH_SHORT).show();
			}
		});

		mWebview.loadUrl(url);
	}

	/**
	 * Each Allow or Deny answer calls callback.invoke with retain set to false, so the choice is
	 * not remembered and the page asks again next time. setCancelable(false) means the dialog can
	 * close only through one of the two buttons, so the callback always gets an answer.
	 */
	private void promptGeolocation(final String origin, final GeolocationPermissions.Callback callback) {
		new AlertDialog.Builder(Webviewmap.this)
				.setMessage(origin + " wants to use your location")
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setCancelable(false)
				.show();
	}
}
