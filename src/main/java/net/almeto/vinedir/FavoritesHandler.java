/*
 * Forwards every message this handler receives to the dispatchMessage method of the
 * Activity03_Favorites it was created with.
 */
package net.almeto.vinedir;

import android.os.Handler;
import android.os.Message;

class FavoritesHandler extends Handler {
    
    final Activity03_Favorites activity;

    FavoritesHandler(Activity03_Favorites activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.dispatchMessage(message);
    }
    
}
