/*
 * Launch activity that starts a background thread to check whether Wi-Fi or mobile data is
 * connected or connecting, then opens IntroActivity with a null "appCode" extra, clearing the
 * task, and finishes itself; both outcomes of the check lead to the same launch.
 */
package ixlefen.icraft.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import daldedor.icraft.android.ui.IntroActivity;

public class MainActivity extends Activity {

	/**
	 * Set to null before each launch and passed as the "appCode" extra.
	 */
	public static String appCode;
	public static String _chkVerData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A 5 ms pause before the network check; an interruption is only printed and
					// the check still runs.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (checkNetworkState()) {
					versionCheck();
				} else {
					Intent mainIntent = new Intent(MainActivity.this,
							IntroActivity.class);
					appCode = null;
					mainIntent.putExtra("appCode",
							appCode);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(mainIntent);
					finish();
				}
			}
		}).start();
	}

	private void versionCheck() {
		// Runs on the worker thread started in onCreate.
		Intent mainIntent = new Intent(this, IntroActivity.class);
		appCode = null;
		mainIntent.putExtra("appCode", appCode);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainIntent);
		finish();
	}

	/*
	 * Function : 3G / Wi-Fi 사용 상태 체크 함수 return : 3G / Wi-Fi 사용여부 - true : 사용 중 false
	 * : 사용하지 않음
	 */
	private boolean checkNetworkState() {
		boolean isWifiConn = false;
		boolean isMobileConn = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// getNetworkInfo can return null when the device lacks that network type, so each result
		// is null-guarded; connecting counts as available.
		isWifiConn = ni != null && ni.isConnectedOrConnecting();
		ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isMobileConn = ni != null && ni.isConnectedOrConnecting();

		return isMobileConn || isWifiConn;
	}

}
