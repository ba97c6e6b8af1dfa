/*
 * Toggles pause and play on each touch event of the video view; returning false leaves the event
 * unconsumed.
 */
package net.almeto.vinedir;

import android.view.MotionEvent;
import android.view.View;

class VideoTouchListener implements View.OnTouchListener {
	
	final Activity02_Vine activity;

	VideoTouchListener(Activity02_Vine activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.videoView.isPlaying()) {
			activity.videoView.pause();
		} else {
			activity.videoView.start();
		}
		return false;
	}
	
}
