/*
 * Click handler that opens the store page through Activity02_Vine.openMarket, falling back to the
 * web.
 */
package net.almeto.vinedir;

import android.view.View;

class MarketClickListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	MarketClickListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openMarket();
	}
	
}
