/*
 * Click handler that shares the current clip's link through Activity02_Vine.shareVideo.
 */
package net.almeto.vinedir;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	ShareClickListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.shareVideo();
	}
	
}
