/*
 * Sets each prepared clip to loop, so it replays until it is paused or replaced.
 */
package net.almeto.vinedir;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final Activity02_Vine activity;

	VideoPreparedListener(Activity02_Vine activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.setLooping(true);
	}

	
}
