/*
 * Runs the startup screen. Without a network it shows a message dialog tied to code 0, which
 * dispatchMessage treats as finish. Otherwise it stores a version code, initializes the video
 * cache and, in external or no-storage mode, requests the video list. SplashHandler passes results
 * to dispatchMessage, which routes them by message code. External mode prefetches items and waits
 * until the count prefetch announced are ready, while no-storage mode starts a worker that posts
 * code 7.
 */
package net.almeto.vinedir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.almeto.vinedir.util.VideoCache;
import net.almeto.vinedir.util.StorageMode;
import net.almeto.vinedir.util.CacheMode;
import net.almeto.vinedir.util.Config;
import net.almeto.vinedir.util.NetworkCacheUtil;
import net.almeto.vinedir.util.Result;
import net.almeto.vinedir.util.WorkerThread;
import net.almeto.vinedir.b.VideoItem;

public class Activity01_Splash extends Activity {
	private boolean destroyed;

	// activity, handler
	private Handler handler;
	private Activity activity;

	private StorageMode storageMode;
	/**
	 * Holds the number the prefetch in handleListResult returned; readyCount climbs toward it as
	 * items pass their checks.
	 */
	private int expectedCount;
	private int readyCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.sdk.core.Tracker.init(this);

		setContentView(R.layout.activity01splash);
		activity = this;

		createHandler();

		// connection check
		if (!NetworkCacheUtil.isNetworkAvailable(this)) {
			NetworkCacheUtil.showMessageDialog(this, "L\u00fctfen internet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz !", handler, 0);
		} else {
			initialize();

			storageMode = VideoCache.init(activity);

			// MODE02_INTERNAL returns without requesting the list, so nothing further starts from
			// this screen in that mode.
			if ((storageMode == StorageMode.MODE01_EXTERNAL) || (storageMode == StorageMode.MODE03_NONE)) {
				VideoCache.fetchList(handler);
			}

			else if (storageMode == StorageMode.MODE02_INTERNAL) {
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set before super so that dispatchMessage drops any later messages. A dropped
		// list answer would leave the list request flag set, so it is cleared here.
		destroyed = true;
		Config.listRequested = false;

		super.onDestroy();
	}

	// init
	// --------------------------------------------------------------------------------------------------------------

	private void initialize() {
		ensureVersion();
		onStartupComplete();
	}

	private void ensureVersion() {
		int versionCode = NetworkCacheUtil.getPreferenceInt(this, "versionCode");
		int currentVersion = 2;

		// The preference is written only when it differs from the current code, so repeat launches
		// skip the write.
		if (versionCode != currentVersion) {
			NetworkCacheUtil.putPreferenceInt(this, "versionCode", currentVersion);
		}
	}

	private void onStartupComplete() {
	}

	// handler
	// --------------------------------------------------------------------------------------------------------------

	private void createHandler() {
		handler = new SplashHandler(this);
	}

	// structure
	// --------------------------------------------------------------------------------------------------------------

	void dispatchMessage(Message msg) {
		// After onDestroy every message is ignored, so late results cannot finish or start
		// activities.
		if (!this.destroyed) {

			// dismiss
			if (msg.what == 0) {
				finish();
			}

			// video list grabbed
			else if (msg.what == 1) {
				handleListResult((Result) msg.obj);
			}

			// avatar checked
			else if (msg.what == 3) {
				handleAvatarResult((Result) msg.obj);
			}

			// video checked
			else if (msg.what == 5) {
				handleVideoResult((Result) msg.obj);
			}

			// fetch complete
			else if (msg.what == 7) {
				openVineActivity();
			}
		}
	}

	private void handleListResult(Result result) {
		VideoCache.parseList((String) result.value);

		if (storageMode == StorageMode.MODE01_EXTERNAL) {
			// Only here is expectedCount set; avatar and video answers then arrive as codes 3 and
			// 5.
			expectedCount = VideoCache.prefetch(activity, handler, CacheMode.MODE01_NORMAL,
					storageMode);

		} else if (storageMode != StorageMode.MODE02_INTERNAL) {
			// Reached for MODE03_NONE, the other mode that requests the list: no prefetch runs,
			// and the worker's code 7 opens the next screen directly.
			new WorkerThread(handler, 7).start();
		}
	}

	private void handleAvatarResult(Result result) {
		VideoItem item = VideoCache.itemById(CacheMode.MODE01_NORMAL, result.id);
		item.avatarReady = (Boolean) result.value;

		onVineChecked(item, item.avatarReady);
	}

	private void handleVideoResult(Result result) {
		VideoItem item = VideoCache.itemById(CacheMode.MODE01_NORMAL, result.id);
		item.videoReady = (Boolean) result.value;

		onVineChecked(item, item.videoReady);
	}

	private void onVineChecked(VideoItem item, boolean ok) {

		// despawn bad results
		if (!ok) {
			// A failed avatar or video check drops the item from the normal cache and calls
			// prefetch again.
			VideoCache.removeId(CacheMode.MODE01_NORMAL, item.id);

			VideoCache.prefetch(activity, handler, CacheMode.MODE01_NORMAL, storageMode);
		}

		// complete normally
		else if (item.isReady()) {
			readyCount++;

			// An item counts once isReady holds; with expectedCount 3, the third ready item opens
			// the next screen.
			if (readyCount == expectedCount) {
				openVineActivity();
			}
		}
	}

	private void openVineActivity() {
		// open normal activity
		Intent intent = new Intent(getApplicationContext(), Activity02_Vine.class);
		intent.putExtra("cache", storageMode.toString());
		intent.putExtra("explore", CacheMode.MODE01_NORMAL.toString());
		startActivity(intent);
		// Finishing removes the splash, so back navigation from the next screen does not return
		// here.
		finish();
	}
}
