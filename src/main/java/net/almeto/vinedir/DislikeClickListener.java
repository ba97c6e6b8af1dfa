/*
 * Click handler that sends a dislike for the current clip through
 * Activity02_Vine.rateVideo(false).
 */
package net.almeto.vinedir;

import android.view.View;

class DislikeClickListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	DislikeClickListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.rateVideo(false);
	}
	
}
