/*
 * Click handler that opens the favorites grid through Activity02_Vine.openFavorites, which refuses
 * when there is no storage.
 */
package net.almeto.vinedir;

import android.view.View;

class FavoritesClickListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	FavoritesClickListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openFavorites();
	}
	
}
