/*
 * Left-arrow handler that moves the VideoCache cursor one item back and loads that clip.
 */
package net.almeto.vinedir;

import android.view.View;

import net.almeto.vinedir.util.NetworkCacheUtil;
import net.almeto.vinedir.util.VideoCache;

class PreviousVideoListener implements View.OnClickListener {
	
	final Activity02_Vine vine;
	
	PreviousVideoListener(Activity02_Vine vine) {
		this.vine = vine;
	}
	
	@Override
	public void onClick(View v) {
		if (!vine.loading) {
			// At index 0 this gives -1 < 0, so a toast is shown instead of moving back.
			if (VideoCache.currentIndex(vine.exploreMode) - 1 < 0) {
				NetworkCacheUtil.showToast(vine.activity, "This is the first video !");
			} else {
				VideoCache.retreat(vine.exploreMode);
				vine.loadCurrentVideo();
			}
		}
	}
	
}
