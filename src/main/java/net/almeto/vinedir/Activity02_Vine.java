/*
 * Plays one clip at a time from the VideoCache list chosen by the "explore" extra, reading files
 * or streaming according to the "cache" extra. The arrow listeners move the cursor and call
 * loadCurrentVideo. That method shows a ready item at once, or sets loading and waits until
 * onItemStatus shows the item. HttpRequester, ResizedDownloader, ThumbnailLoader and
 * VideoCache.prefetch are given the handler and a message code, and VineHandler hands each message
 * to dispatchMessage, which routes it by that code. The screen also rates clips, edits the favList
 * file and its thumbnails, shares links, opens outside pages and loads an interstitial ad every 40
 * clips.
 */
package net.almeto.vinedir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;

import net.almeto.vinedir.b.VideoItem;
import net.almeto.vinedir.util.CacheMode;
import net.almeto.vinedir.util.Config;
import net.almeto.vinedir.util.HttpRequester;
import net.almeto.vinedir.util.NetworkCacheUtil;
import net.almeto.vinedir.util.ResizedDownloader;
import net.almeto.vinedir.util.Result;
import net.almeto.vinedir.util.StorageMode;
import net.almeto.vinedir.util.ThumbnailLoader;
import net.almeto.vinedir.util.VideoCache;

public class Activity02_Vine extends Activity implements AdListener {
	/**
	 * Always this activity; it is package-private so listeners such as NextVideoListener can pass
	 * it as a Context to helper calls.
	 */
	Activity activity;
	VideoView videoView;
	private ImageView logoImage;
	private AnimationDrawable logoAnimation;
	private ImageView avatarView;
	private TextView nickView;
	private TextView descView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * True while waiting for the current item to become ready; the arrow listeners ignore clicks
	 * while it is set, and only onItemStatus clears it.
	 */
	boolean loading;
	/**
	 * Makes the sizing in onWindowFocusChanged run only on the first focus gain.
	 */
	private boolean firstFocus = true;
	/**
	 * Set by onPause only when a clip was actually playing, so onResume restarts playback only in
	 * that case.
	 */
	private boolean resumePlayback = false;
	private Handler handler;
	/**
	 * Once set, dispatchMessage drops every message, so results that arrive after onDestroy never
	 * touch the views.
	 */
	private boolean destroyed;
	/**
	 * Selects which VideoCache list every lookup uses; listeners read it directly.
	 */
	CacheMode exploreMode;
	/**
	 * Decides where the video and avatar come from; MODE03_NONE streams from URLs, skips the
	 * readiness wait and disables favorites.
	 */
	private StorageMode storageMode;
	private ImageView addFavImage;
	private TextView addFavText;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity02vine);

		activity = this;
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry both extras as enum constant names; valueOf throws for a
		// missing or unknown name.
		storageMode = StorageMode.valueOf(extras.getString("cache"));
		exploreMode = CacheMode.valueOf(extras.getString("explore"));

		initHandler();
		initAds();
		initViews();
	}

	@Override
	protected void onResume() {
		// Restarts only a clip that onPause paused; the flag is cleared so a later resume without
		// a pause does not start playback.
		if (resumePlayback) {
			resumePlayback = false;
			videoView.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
			resumePlayback = true;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Later loader results are dropped; a dropped list answer must not keep blocking the next
		// list request.
		destroyed = true;
		Config.listRequested = false;
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The view's width is only known after layout, so sizing waits for the first focus and is
		// not repeated on later focus changes.
		if (hasFocus && firstFocus) {
			firstFocus = false;
			videoView.setBackgroundResource(R.drawable.logo_big);
			// Height is set equal to width to make the player square; for example, a 720 px wide
			// view becomes 720 x 720.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoView.getWidth(),
					videoView.getWidth());
			videoView.setLayoutParams(lp);
			videoView.setBackgroundResource(0);

			// The first item is shown directly, without the readiness check or the ad count done
			// in loadCurrentVideo.
			showCurrentVideo();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shows the item VideoCache now points at. If it is playable this happens at once; otherwise
	 * the loading animation runs and onItemStatus shows the item when it is ready.
	 */
	final void loadCurrentVideo() {
		VideoItem currentItem = VideoCache.currentItem(exploreMode);

		// Each move to another clip counts toward the next interstitial request.
		countVideoForAd();

		VideoCache.prefetch(activity, handler, exploreMode, storageMode);

		// Only messages coded 3 and 5, routed to onItemStatus, can end the wait started here.
		// Pausing keeps the old clip from playing behind the loading animation.
		if (storageMode != StorageMode.MODE03_NONE && !currentItem.isReady()) {
			loading = true;
			setLoading(true);
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		} else {
			showCurrentVideo();
		}
	}

	private void initAds() {
		// Create the interstitial
		interstitialAd = new InterstitialAd(this, "YOUR_AD_UNIT_ID");

		// With this activity as the listener, onReceiveAd shows the interstitial as soon as it has
		// loaded.
		interstitialAd.setAdListener(this);
	}

	/**
	 * The counter is the static Config.clipsSinceAd, so it carries over between activity instances.
	 * Every 40th call resets it to 0.
	 */
	private void countVideoForAd() {
		// request an ad every 40 videos
		Config.clipsSinceAd++;
		// For example, a counter at 39 becomes 40 here, so it is reset to 0 and an ad is
		// requested; the next 39 calls only count.
		if (Config.clipsSinceAd >= 40) {
			Config.clipsSinceAd = 0;

			// Create ad request
			AdRequest adRequest = new AdRequest();

			interstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode reason) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		interstitialAd.show();
	}

	/**
	 * Unlike the Activity03_Favorites version, this one does not touch the loading field, so
	 * callers set and clear it themselves.
	 */
	private void setLoading(boolean isLoading) {
		if (isLoading) {
			logoImage.setVisibility(ImageView.VISIBLE);
			logoAnimation.start();
		} else {
			logoImage.setVisibility(ImageView.INVISIBLE);
			logoAnimation.stop();
		}
	}

	private void initViews() {
		videoView = findViewById(R.id.videoView1);
		logoImage = findViewById(R.id.imageViewLogo);
		// The logo's background must be an AnimationDrawable, or this cast throws.
		logoAnimation = (AnimationDrawable) logoImage.getBackground();

		avatarView = findViewById(R.id.imageViewAvatar);
		nickView = findViewById(R.id.textViewNick);
		descView = findViewById(R.id.textViewDesc);

		setLoading(false);

		ImageView addFav = findViewById(R.id.imageViewTopAction1);

		// In favorites mode this button is hidden and never gets a listener.
		if (exploreMode == CacheMode.MODE02_FAV) {
			addFav.setVisibility(ImageView.INVISIBLE);
		} else {
			addFav.setClickable(true);
			addFav.setOnClickListener(new FavoritesClickListener(this));
		}

		ImageView facebook = findViewById(R.id.imageViewTopAction2);
		facebook.setClickable(true);
		facebook.setOnClickListener(new FacebookClickListener(this));
		
		ImageView youtube = findViewById(R.id.imageViewTopAction3);
		youtube.setClickable(true);
		youtube.setOnClickListener(new YoutubeClickListener(this));

		ImageView market = findViewById(R.id.imageViewTopAction4);
		market.setClickable(true);
		market.setOnClickListener(new MarketClickListener(this));

		leftArrow = findViewById(R.id.imageViewLeft);
		leftArrow.setClickable(true);
		leftArrow.setOnClickListener(new PreviousVideoListener(this));

		rightArrow = findViewById(R.id.imageViewRight);
		rightArrow.setClickable(true);
		rightArrow.setOnClickListener(new NextVideoListener(this));

		ImageView dislike = findViewById(R.id.imageViewDislike);
		dislike.setClickable(true);
		dislike.setOnClickListener(new DislikeClickListener(this));

		ImageView share = findViewById(R.id.imageViewShare);
		share.setClickable(true);
		share.setOnClickListener(new ShareClickListener(this));

		ImageView like = findViewById(R.id.imageViewLike);
		like.setClickable(true);
		like.setOnClickListener(new LikeClickListener(this));

		addFavImage = findViewById(R.id.imageAddFav);
		addFavImage.setClickable(true);
		addFavImage.setOnClickListener(new FavoriteToggleListener(this));

		addFavText = findViewById(R.id.textViewAddFav);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		videoView.setOnTouchListener(new VideoTouchListener(this));
		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
	}

	/**
	 * Offers the current item's shareUrl as plain text, with its description as the subject,
	 * through a system chooser. The flag clears the chosen app's screen from this task when the
	 * task is reset.
	 */
	final void shareVideo() {
		VideoItem currentItem = VideoCache.currentItem(exploreMode);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		intent.putExtra(Intent.EXTRA_SUBJECT, currentItem.description);
		intent.putExtra(Intent.EXTRA_TEXT, currentItem.shareUrl);

		startActivity(Intent.createChooser(intent, "Share link!"));
	}

	/**
	 * A like sends oy=1 and a dislike oy=-1. The rated flag is set before the request, so each
	 * item can be rated only once. The reply arrives as message 2, which is ignored.
	 */
	void rateVideo(boolean liked) {
		VideoItem currentItem = VideoCache.currentItem(exploreMode);

		// The rated flag lives only on the in-memory item, so it lasts only as long as that item
		// stays in VideoCache.
		if (currentItem.rated) {
			NetworkCacheUtil.showToast(activity, "Already rated !");
		} else {
			currentItem.rated = true;
			
			String ratingText = "Vine ";
			// For example, a like gives the toast text "Vine liked" and a dislike gives "Vine
			// disliked !".
			ratingText += liked ? "liked" : "disliked !";
			NetworkCacheUtil.showToast(activity, ratingText);
			
			// For an item with id 17 that was liked, the query is "?id=17&oy=1&" followed by the
			// text from VideoCache.buildHash().
			HttpRequester requester = new HttpRequester(
					"http://www.clipdirectory.example/bot/rate.php", "",
					"?id=" + currentItem.id + "&oy=" + (liked ? "1" : "-1") + "&"
							+ VideoCache.buildHash(), handler,
					2, -1);

			requester.addHeader("Hostname", "android");

			requester.start();
		}
	}

	/**
	 * Marking appends the item's line to favList and saves its thumbnail as /fav/<id>.thumb.
	 * Unmarking rewrites favList without the lines for that id and deletes that thumbnail.
	 */
	final void toggleFavorite() {
		if (storageMode == StorageMode.MODE03_NONE) {
			String msg = "Favorites disabled! Please insert sdcard or get more free space.";
			NetworkCacheUtil.showToast(activity, msg);
		} else {
			VideoItem currentItem = VideoCache.currentItem(exploreMode);
			// The flag and icon change before any file is written, so a failed write returns with
			// them already changed.
			currentItem.marked = !currentItem.marked;
			updateFavIcon(currentItem.marked);

			String msg = currentItem.marked ? "Vine added to favorites"
					: "Vine removed from favorites";
			NetworkCacheUtil.showToast(activity, msg);

			String path = activity.getExternalCacheDir() + "/favList";
			if (currentItem.marked) {
				BufferedWriter writer = NetworkCacheUtil.openFileWriter(path,
						true);
				// If no writer could be opened, the line is not added but the thumbnail download
				// still starts.
				if (writer != null) {
					try {
						writer.append(currentItem.toLine());
						writer.close();
					} catch (Exception e) {
						return;
					}
				}

				// Activity03_Favorites lists only entries whose id + ".thumb" exists under /fav/,
				// so both the line and this file are needed for an entry to appear.
				String fileName = "/fav/" + currentItem.id + ".thumb";

				ResizedDownloader resizer = new ResizedDownloader(activity,
						currentItem.thumbUrl, fileName, handler,
						6, -1);

				resizer.start();

			} else {
				// rewrite the list without the removed entry
				StringBuffer content = new StringBuffer();
				BufferedReader reader = NetworkCacheUtil.openFileReader(path);

				if (reader != null) {
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							VideoItem item = VideoItem.fromLine(line);
							// Lines that fromLine cannot parse are dropped from the rewritten
							// file, as are all lines with the removed id.
							if (item != null && item.id != currentItem.id) {
								content.append(line + "\n");
							}
						}
					} catch (Exception e) {
					}
					try {
						reader.close();
					} catch (Exception e) {
					}
				}

				// The file is rewritten even if no reader could be opened; the content is then
				// empty. After a read error, it holds only the lines read before the error.
				BufferedWriter writer = NetworkCacheUtil.openFileWriter(path,
						false);
				if (writer != null) {
					try {
						writer.append(content.toString());
						writer.close();
					} catch (Exception e) {
						// Returning here skips the thumbnail deletion.
						return;
					}
				}
				String fileName = "/fav/" + currentItem.id + ".thumb";

				NetworkCacheUtil.deleteCacheFile(activity, fileName);
			}
			// The item with the same id in the MODE01_NORMAL list, if there is one, gets the same
			// flag so both lists agree.
			if (exploreMode == CacheMode.MODE02_FAV) {
				VideoItem copy = VideoCache.itemById(CacheMode.MODE01_NORMAL,
						currentItem.id);
				if (copy != null) {
					copy.marked = currentItem.marked;
				}
			}
		}
	}

	final void openFavorites() {
		if (storageMode == StorageMode.MODE03_NONE) {
			String msg = "Favorites disabled! Please insert sdcard or get more free space.";
			NetworkCacheUtil.showToast(activity, msg);
		} else {
			Intent intent = new Intent(getApplicationContext(),
					Activity03_Favorites.class);
			startActivity(intent);
		}
	}

	/**
	 * Tries the page's app link first; if no activity accepts it, startActivity throws and the web
	 * address is tried instead. A second failure is ignored.
	 */
	final void openFacebook() {
		try {
			startActivity(new Intent(
			        Intent.ACTION_VIEW,
			        Uri.parse("fb://page/000000000000000")));
			
		} catch (Exception e1) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.facebook.com/clipdirectory")));
			} catch (Exception e2) {
			}
		}
	}
	
	final void openYoutube() {
		try {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
			
		} catch (Exception e2) {
		}
	}

	/**
	 * Tries the store's market: scheme, then falls back to the web store page; a second failure is
	 * ignored.
	 */
	final void openMarket() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.example.clipdirectory")));
		} catch (Exception e1) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.example.clipdirectory")));
			} catch (Exception e2) {
			}
		}
	}

	private void initHandler() {
		// The no-argument Handler binds to the thread running onCreate, so each message reaches
		// dispatchMessage on that thread.
		handler = new VineHandler(this);
	}

	/**
	 * Codes: 1 list text, 2 rating reply, 3 avatar status, 4 avatar bitmap, 5 video status, 6
	 * thumbnail save. Codes 2 and 6 and any unknown code do nothing; the others expect a Result in
	 * msg.obj.
	 */
	void dispatchMessage(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg.what == 1) {
			onListResult((Result) msg.obj);
		} else if (msg.what == 2) {
			// the rating result is ignored
		} else if (msg.what == 3) {
			onAvatarStatus((Result) msg.obj);
		} else if (msg.what == 4) {
			onAvatarReady((Result) msg.obj);
		} else if (msg.what == 5) {
			onVideoStatus((Result) msg.obj);
		} else if (msg.what == 6) {
			// the thumbnail saving result is ignored
		}
	}

	private void onListResult(Result result) {
		// Only fills VideoCache; nothing is shown here.
		VideoCache.parseList((String) result.value);
	}

	private void onAvatarStatus(Result result) {
		// The result is used without a null check, so the id must still be in the list when the
		// message arrives.
		VideoItem item = VideoCache.itemById(exploreMode, result.id);
		item.avatarReady = (Boolean) result.value;
		onItemStatus(item, item.avatarReady);

	}

	private void onAvatarReady(Result result) {
		// A late avatar for an item the user has already moved past is dropped instead of
		// replacing the current one.
		if (VideoCache.currentItem(exploreMode).id == result.id) {
			avatarView.setImageBitmap((Bitmap) result.value);
		}
	}

	private void onVideoStatus(Result result) {
		VideoItem item = VideoCache.itemById(exploreMode, result.id);
		item.videoReady = (Boolean) result.value;
		onItemStatus(item, item.videoReady);
	}

	/**
	 * A failure removes the item and prefetches again. A success only records its flag, unless
	 * item.isReady() is true, a wait is running and the item is the current one; then the item is
	 * shown and the wait ends.
	 */
	private void onItemStatus(VideoItem item, boolean ok) {
		if (!ok) {
			// drop the failed item and fetch again
			VideoCache.removeId(exploreMode, item.id);
			VideoCache.prefetch(activity, handler, exploreMode, storageMode);
		} else if (item.isReady() && loading
				&& item.id == VideoCache.currentId(exploreMode)) {
			showCurrentVideo();
			setLoading(false);
			loading = false;
		}
	}

	private void updateFavIcon(boolean marked) {
		addFavImage
				.setImageResource(marked ? R.drawable.btn_addfav2 : R.drawable.btn_addfav1);
		addFavText.setText(marked ? "Unfavorite" : "Favorite");
	}

	/**
	 * Index 0 gets the btn_arrow12 image on the left arrow, and the last index gets btn_arrow22 on
	 * the right. For example, with count 5, index 4 changes the right arrow; with count 1 both
	 * arrows change.
	 */
	private void updateArrows() {
		int index = VideoCache.currentIndex(exploreMode);
		int count = VideoCache.count(exploreMode);

		leftArrow
				.setImageResource(index == 0 ? R.drawable.btn_arrow12 : R.drawable.btn_arrow11);
		rightArrow
				.setImageResource((index + 1) == count ? R.drawable.btn_arrow22
						: R.drawable.btn_arrow21);
	}

	private void showCurrentVideo() {
		VideoItem currentItem = VideoCache.currentItem(exploreMode);

		updateFavIcon(currentItem.marked);
		updateArrows();

		// For id 17 the path is the external cache dir, then folderPath(exploreMode), then
		// "17.video".
		if (storageMode == StorageMode.MODE01_EXTERNAL) {
			String path = activity.getExternalCacheDir()
					+ VideoCache.folderPath(exploreMode) + currentItem.id
					+ ".video";
			videoView.setVideoPath(path);
		} else if (storageMode == StorageMode.MODE02_INTERNAL) {
			// nothing is loaded for the internal cache
		} else {
			videoView.setVideoURI(Uri.parse(currentItem.videoUrl));
		}
		// VideoView keeps a start request until the media is prepared, so starting right after
		// setting the source is allowed.
		videoView.requestFocus();
		videoView.start();

		String path;
		if (storageMode == StorageMode.MODE01_EXTERNAL) {
			path = VideoCache.folderPath(exploreMode) + currentItem.id
					+ ".avatar";
			avatarView.setImageBitmap(NetworkCacheUtil
					.loadCachedBitmap(activity, path));
		} else if (storageMode == StorageMode.MODE02_INTERNAL) {
			// nothing is loaded for the internal cache
		} else {
			// The bitmap comes back as message 4 tagged with this item's id, which onAvatarReady
			// checks against the current item.
			new ThumbnailLoader(activity, currentItem.avatarUrl, handler,
					4, currentItem.id).start();
		}
		nickView.setText(currentItem.userName);
		descView.setText(currentItem.description);
	}
}
