/*
 * Error listener for the player; returning false from onError lets VideoView apply its default
 * error handling.
 */
package net.almeto.vinedir;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
	
	final Activity02_Vine activity;

	VideoErrorListener(Activity02_Vine activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		return false;
	}

	
}
