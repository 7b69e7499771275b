/*
 * Application subclass whose startup does nothing beyond the platform's default initialization.
 */
package daldedor.icraft.android;

import android.app.Application;

public class ApplicationClass extends Application{

	@Override
	public void onCreate() {
		super.onCreate(); 
	}
}
