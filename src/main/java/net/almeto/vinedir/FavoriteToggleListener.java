/*
 * Click handler that marks or unmarks the current clip through Activity02_Vine.toggleFavorite.
 */
package net.almeto.vinedir;

import android.view.View;

class FavoriteToggleListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	FavoriteToggleListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.toggleFavorite();
	}
	
}
