/*
 * Forwards every message to Activity01_Splash.dispatchMessage, on the thread whose looper it was
 * created with.
 */
package net.almeto.vinedir;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

	final Activity01_Splash splash;
	
	SplashHandler(Activity01_Splash splash) {
		super();
		this.splash = splash;
	}
	
	@Override
	public void handleMessage(Message msg) {
		splash.dispatchMessage(msg);
	}
	
}
