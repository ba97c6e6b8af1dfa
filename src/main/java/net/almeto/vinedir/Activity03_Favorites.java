/*
 * Shows a grid of saved favorites, read from the favList file in the external cache dir and kept
 * only if their thumbnail file exists under /fav/. Tapping a cell makes FavoriteItemClickListener
 * load the list into VideoCache, start a prefetch and store its result in totalCount.
 * FavoritesHandler passes status messages to dispatchMessage. Each ready status adds to
 * loadedCount, and when loadedCount equals totalCount, openVine starts the player in favorites
 * mode and closes this screen.
 */
package net.almeto.vinedir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.util.ArrayList;

import net.almeto.vinedir.a.FavoritesAdapter;
import net.almeto.vinedir.b.VideoItem;
import net.almeto.vinedir.util.CacheMode;
import net.almeto.vinedir.util.NetworkCacheUtil;
import net.almeto.vinedir.util.Result;
import net.almeto.vinedir.util.StorageMode;
import net.almeto.vinedir.util.VideoCache;

public class Activity03_Favorites extends Activity {

	Handler handler;
	private boolean destroyed;
	Activity activity;
	/**
	 * Set only through setLoading; grid taps are ignored while it is true.
	 */
	boolean loading;
	private ImageView logoImage;
	private AnimationDrawable logoAnimation;
	private int loadedCount = 0;
	int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity03favorites);

		activity = this;

		initHandler();

		logoImage = findViewById(R.id.imageViewLogo);
		logoAnimation = (AnimationDrawable) logoImage.getBackground();

		setLoading(false);

		ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();

		// Names of the files under /fav/; entries are removed as they are matched below.
		ArrayList<String> files = NetworkCacheUtil.listCacheFiles(this, "/fav/");
		String path = this.getExternalCacheDir() + "/favList";

		BufferedReader reader = NetworkCacheUtil.openFileReader(path);
		VideoItem item;
		if (reader != null) {
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					item = VideoItem.fromLine(line);
					if (item != null) {
						item.marked = true;
						// keep only entries whose thumbnail is cached
						String name = item.id + ".thumb";
						// Removing the name after its first match drops later lines with the same
						// id. For example, two lines for id 17 keep only the first, because
						// "17.thumb" is gone by the second.
						if (files.contains(name)) {
							files.remove(name);
							if (!videoList.contains(item)) {
								videoList.add(item);
							}
						}
					}

				}
			} catch (Exception e) {
			}
			try {
				reader.close();
			} catch (Exception e) {
			}
		}

		GridView view = findViewById(R.id.gridView1);

		view.setAdapter(new FavoritesAdapter(this, videoList));
		view.setOnItemClickListener(new FavoriteItemClickListener(this,
				videoList));
	}

	void setLoading(boolean isLoading) {
		if (isLoading) {
			logoImage.setVisibility(ImageView.VISIBLE);
			logoAnimation.start();
		} else {
			logoImage.setVisibility(ImageView.INVISIBLE);
			logoAnimation.stop();
		}
		// Unlike the Activity02_Vine version, this one also updates the loading flag.
		loading = isLoading;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	private void initHandler() {
		handler = new FavoritesHandler(this);
	}

	/**
	 * Code 0 closes the screen, codes 3 and 5 report item status, and other codes are ignored.
	 */
	void dispatchMessage(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg.what == 0) {
			finish();
		} else if (msg.what == 3) {
			onAvatarStatus((Result) msg.obj);
		} else if (msg.what == 5) {
			onVideoStatus((Result) msg.obj);
		}
	}

	private void onAvatarStatus(Result result) {
		VideoItem item = VideoCache.itemById(CacheMode.MODE02_FAV, result.id);
		item.avatarReady = (Boolean) result.value;
		onItemStatus(item, item.avatarReady);
	}

	private void onVideoStatus(Result result) {
		VideoItem item = VideoCache.itemById(CacheMode.MODE02_FAV, result.id);
		item.videoReady = (Boolean) result.value;
		onItemStatus(item, item.videoReady);
	}

	/**
	 * For example, with totalCount 3, the third ready status opens the player. A failed item is
	 * removed and the prefetch is run again.
	 */
	private void onItemStatus(VideoItem item, boolean ok) {
		if (!ok) {
			// drop the failed item and fetch again
			VideoCache.removeId(CacheMode.MODE02_FAV, item.id);
			VideoCache.prefetch(activity, handler, CacheMode.MODE02_FAV,
					StorageMode.MODE01_EXTERNAL);
		} else if (item.isReady()) {
			loadedCount++;
			if (loadedCount == totalCount) {
				openVine();
			}
		}
	}

	/**
	 * The extras are the enum names that Activity02_Vine parses with valueOf. finish removes this
	 * grid from the back stack.
	 */
	private void openVine() {
		Intent intent = new Intent(getApplicationContext(),
				Activity02_Vine.class);
		intent.putExtra("cache", StorageMode.MODE01_EXTERNAL.toString());
		intent.putExtra("explore", CacheMode.MODE02_FAV.toString());
		startActivity(intent);
		finish();
	}

}
