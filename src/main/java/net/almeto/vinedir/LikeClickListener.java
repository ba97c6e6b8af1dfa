/*
 * Click handler that sends a like for the current clip through Activity02_Vine.rateVideo(true).
 */
package net.almeto.vinedir;

import android.view.View;

class LikeClickListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	LikeClickListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.rateVideo(true);
	}
	
}
