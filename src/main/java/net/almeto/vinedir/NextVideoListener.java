/*
 * Right-arrow handler that moves the VideoCache cursor one item forward and loads that clip.
 */
package net.almeto.vinedir;

import android.view.View;

import net.almeto.vinedir.util.NetworkCacheUtil;
import net.almeto.vinedir.util.VideoCache;

class NextVideoListener implements View.OnClickListener {
	
	final Activity02_Vine vine;
	
	NextVideoListener(Activity02_Vine vine) {
		this.vine = vine;
	}
	
	@Override
	public void onClick(View v) {
		if (!vine.loading) {
			// For example, index 4 with count 5 gives 5 >= 5, so a toast is shown instead of
			// advancing.
			if (VideoCache.currentIndex(vine.exploreMode) + 1 >= VideoCache.count(vine.exploreMode)) {
				NetworkCacheUtil.showToast(vine.activity, "This is the last video !");
			} else {
				VideoCache.advance(vine.exploreMode);
				vine.loadCurrentVideo();
			}
		}
	}
	
}
