/*
 * Grid tap handler that loads the favorites list into VideoCache, starting at the tapped position,
 * and begins its prefetch.
 */
package net.almeto.vinedir;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import net.almeto.vinedir.util.CacheMode;
import net.almeto.vinedir.util.StorageMode;
import net.almeto.vinedir.util.VideoCache;

/*
 *  Listener onClick for the GridView on Activity03_Favorites
 *  Used for load the favorite and open Activity02_Vine
 */
class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

	final Activity03_Favorites favorites;
	private final ArrayList videoList;

	FavoriteItemClickListener(Activity03_Favorites favorites,
			ArrayList videoList) {
		this.favorites = favorites;
		this.videoList = videoList;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Taps during a running load are ignored; setLoading(true) raises the flag that blocks
		// them.
		if (favorites.loading) {
			return;
		}
		favorites.setLoading(true);
		VideoCache.setFavorites(videoList, position);
		// The prefetch result is the number of ready statuses Activity03_Favorites counts up to
		// before opening the player.
		favorites.totalCount = VideoCache.prefetch(favorites.activity,
				favorites.handler, CacheMode.MODE02_FAV, StorageMode.MODE01_EXTERNAL);
	}

}
