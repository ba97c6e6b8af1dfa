/*
 * Click handler that opens the channel page through Activity02_Vine.openYoutube; failures are
 * ignored.
 */
package net.almeto.vinedir;

import android.view.View;

class YoutubeClickListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	YoutubeClickListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openYoutube();
	}
	
}
