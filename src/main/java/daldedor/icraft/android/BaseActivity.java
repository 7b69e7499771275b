/*
 * Base activity that gives subclasses two shared services: a monospace font on every TextView of
 * an inflated layout, and a location provider check that then tracks the device position.
 * getLocations asks the LocationManager whether both the GPS and network providers are on. If
 * either is off, it clears the stored coordinates and shows a dialog that opens the location
 * settings or closes the activity. Otherwise it reads a last-known fix and registers a listener.
 * Fixes land in the static my_lat and my_lng, so every instance sees the latest values, and
 * onPause removes the listener again.
 */
package daldedor.icraft.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseActivity extends Activity {

	protected Context _context;

	/**
	 * Shared by all instances and kept across activities; -1 in both means no fix is known, and a
	 * disabled provider resets them to it.
	 */
	protected static double my_lat = -1;
	protected static double my_lng = -1;
	
	/**
	 * Latest fix, from a last-known lookup or from the listener; stays null when neither produced
	 * one.
	 */
	private static Location my_location;
	private LocationManager locationManager;
	/**
	 * Picked on the first setContentView and then reused by every instance.
	 */
	private static Typeface mTypeface = null;

	@Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if(mTypeface == null) {
                mTypeface = Typeface.MONOSPACE;
        }
        setGlobalFont(getWindow().getDecorView());
    }
   
    /**
     * Recurses depth-first through every ViewGroup; a TextView gets the typeface, and a view that
     * is not a group ends the recursion at once.
     */
    private void setGlobalFont(View view) {
        if(view != null) {
                if( view instanceof ViewGroup ) {
                        ViewGroup vg = (ViewGroup)view;
                        int vgCnt = vg.getChildCount();
                        for(int i=0; i<vgCnt; i++) {
                                View v = vg.getChildAt(i);
                                        if(v instanceof TextView){
                                        ((TextView) v).setTypeface(mTypeface);
                                }
                                setGlobalFont(v);
                        }
            }
        }
    }	

	/**
	 * Needs _context assigned beforehand, since the check fetches the LocationManager through it
	 * and builds the dialog with it.
	 */
	protected void getLocations() { 
		checkGpsStatus();
	}
	
	private void checkGpsStatus() {
		
		try {

			// getGpsStatus returns "T," or "F,<message>"; String.split drops the trailing empty
			// field, so "T," gives ["T"] and the message lookup below throws and leaves message
			// empty, while "F,text" gives ["F","text"].
			String[] result_array = getGpsStatus().split(",");

			boolean gps_status = (result_array[0].equals("T")) ? true : false;
			String message = "";
			
			try {
				message = result_array[1];
			} catch(Exception e) {}
	
			if (!gps_status) {

					// Cleared so that readers do not keep using a fix from before the providers
					// were turned off.
					my_lat = -1;
					my_lng = -1;
					
					AlertDialog.Builder gsDialog = new AlertDialog.Builder(_context);

					gsDialog.setTitle(getString(R.string.gps_btn_setting));					
					// Not cancelable, so the user has to choose between closing the activity and
					// opening the location settings.
					gsDialog.setCancelable(false);
					gsDialog.setMessage(message);
					
					gsDialog.setNegativeButton(getString(R.string.default_btn_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									BaseActivity.this.finish();
								}
							});
					
					gsDialog.setPositiveButton(getString(R.string.default_btn_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									BaseActivity.this.startActivity(intent);
								}
							});
					gsDialog.create().show();
					
			} else {
				convert();
			}

		} catch(Exception e) {
		}
		
	}
		
	private String getGpsStatus() {

		String sResult = null;
		String sMessage = "";

		locationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
		
		boolean gps_satellite_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean gps_network_status = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Both providers must be on for "T,"; each of the three failure branches appends the same
		// message.
		if( !gps_satellite_status && !gps_network_status) {
			sMessage += getString(R.string.text_noti_fail_gps);
		} else if( !gps_satellite_status ){
			sMessage += getString(R.string.text_noti_fail_gps);
		} else if( !gps_network_status ){
			sMessage += getString(R.string.text_noti_fail_gps);
		} else {
			sResult = "T,";
		}
		
		if (sResult == null) sResult = "F,"+ sMessage;
		
		return sResult;

	}

	private LocationListener locationListener = new LocationListener() {
		
	    // Keeps the new fix, also when no last-known fix existed, and refreshes my_lat and my_lng.
	    public void onLocationChanged(Location location) {
	    	try {
		        my_location = location;
		        updateWithNewLoc(location);
	    	} catch(Exception e) {
	    	}
	    }
	    
	    public void onStatusChanged(String provider, int status, Bundle extras) 
	    {
	    	
	    }
	    
	    public void onProviderEnabled(String provider) 
	    {
	    	
	    }
	    
	    public void onProviderDisabled(String provider) 
	    {
	    	
	    }
	 };

	/**
	 * Seeds the coordinates from a last-known fix, then subscribes to new fixes on the chosen
	 * provider.
	 */
	private void convert() {
		
		try {
		
			locationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
			
			my_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
	    	Criteria criteria = new Criteria();
	    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    	criteria.setAltitudeRequired(false);
	    	criteria.setBearingRequired(false);
	    	criteria.setCostAllowed(true);
	    	criteria.setPowerRequirement(Criteria.POWER_LOW);
	
			// With enabledOnly true, getBestProvider considers only enabled providers, ranked
			// against fine accuracy at low power.
			String Provider = locationManager.getBestProvider(criteria, true);
			my_location = locationManager.getLastKnownLocation(Provider);
			
			// Retries with coarse accuracy when the fine provider is off or has no cached fix.
			if (!locationManager.isProviderEnabled(Provider) || locationManager.getLastKnownLocation(Provider) == null) {
				
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				Provider = locationManager.getBestProvider(criteria, true); 
				my_location = locationManager.getLastKnownLocation(Provider); 
			}
			
			// A null fix leaves my_lat and my_lng as they were until the listener delivers one.
			updateWithNewLoc(my_location);
			
			// Asks for updates at most every 1000 ms or 1 m of movement.
			locationManager.requestLocationUpdates(Provider, 1000, 1, locationListener); 
	
		} catch(Exception e){
		}
	}

	private void updateWithNewLoc(Location location) 
    {
		try {

			if (location != null)
			{
				my_lat = location.getLatitude();
				my_lng = location.getLongitude();
			}
	
		} catch (Exception e) {
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop on every pause, so a resumed subclass has to call getLocations again to
		// keep tracking.
		unregister();
	}
	
	/**
	 * If getLocations never ran, locationManager is null and the resulting exception is ignored.
	 */
	protected void unregister() {
		try {
			locationManager.removeUpdates(locationListener);
		} catch(Exception e) {}
	}		
}
