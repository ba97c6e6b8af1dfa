/*
 * Forwards every message to Activity02_Vine.dispatchMessage, on the thread whose looper it was
 * created with.
 */
package net.almeto.vinedir;

import android.os.Handler;
import android.os.Message;

class VineHandler extends Handler {

	final Activity02_Vine activity;
	
	VineHandler(Activity02_Vine activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		activity.dispatchMessage(msg);
	}
	
}
