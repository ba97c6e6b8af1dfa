/*
 * Click handler that opens the page through Activity02_Vine.openFacebook, which falls back from
 * app link to web.
 */
package net.almeto.vinedir;

import android.view.View;

class FacebookClickListener implements View.OnClickListener {
	
	final Activity02_Vine activity;
	
	FacebookClickListener(Activity02_Vine activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openFacebook();
	}
	
}
