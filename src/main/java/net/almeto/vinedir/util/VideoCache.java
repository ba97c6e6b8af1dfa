/*
 * Holds the video lists the app plays from, as static state shared by all callers. The normal list
 * and the favorites list each have a current index, an ordered list of ids and a map from id to
 * VideoItem, and a CacheMode argument picks which set a method uses. init resets both sets and
 * checks storage; parseList appends items from the server's JSON, and setFavorites replaces the
 * favorites set. prefetch runs around the current index: it drops cached files that are out of
 * range, asks for more of the list near its end, and starts downloads for nearby items through
 * downloadItem.
 */
package net.almeto.vinedir.util;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import net.almeto.vinedir.b.VideoItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCache {
    
    // normal
    private static int normalIndex;
    /**
     * Ids in play order; positions in this list are the indexes that normalIndex, idAt and
     * prefetch use.
     */
    private static ArrayList normalIds = new ArrayList();
    /**
     * Maps each id, boxed as an Integer, to its VideoItem; parseList checks it to skip ids already
     * listed.
     */
    private static HashMap normalItems = new HashMap();
    
    // favorites
    private static int favIndex;
    /**
     * Same role as normalIds, for the favorites list set by setFavorites.
     */
    private static ArrayList favIds = new ArrayList();
    /**
     * Same role as normalItems, for the favorites list.
     */
    private static HashMap favItems = new HashMap();

    /**
     * return actual item index
     */
    public static int currentIndex(CacheMode cacheMode) {
        // Any mode other than MODE01_NORMAL selects the favorites set, here and in the other
        // accessors below.
        return (cacheMode == CacheMode.MODE01_NORMAL) ? normalIndex : favIndex;
    }
    
    /**
     * increase current index
     */
    public static void advance(CacheMode cacheMode) {
        // There is no bounds check, and currentId and currentItem throw from ArrayList.get once
        // the index passes either end, so callers must keep it within 0 to count minus 1.
        if (cacheMode == CacheMode.MODE01_NORMAL)
            normalIndex++;
        else
            favIndex++;
    }
    
    /**
     * decrease current index
     */
    public static void retreat(CacheMode cacheMode) {
        if (cacheMode == CacheMode.MODE01_NORMAL)
            normalIndex--;
        else
            favIndex--;
    }
    
    /**
     * return videolist count
     */
    public static int count(CacheMode cacheMode) {
        return (cacheMode == CacheMode.MODE01_NORMAL) ? normalIds.size() : favIds.size();
    }
    
    /**
     * return current video id
     */
    public static int currentId(CacheMode cacheMode) {
        // The cast unboxes the Integer stored in the list.
        return (cacheMode == CacheMode.MODE01_NORMAL) ? 
            (int)normalIds.get(normalIndex) : (int)favIds.get(favIndex);
    }
    
    /**
     * return item id
     */
    public static int idAt(CacheMode cacheMode, int index) {
        return (cacheMode == CacheMode.MODE01_NORMAL) ? 
            (int)normalIds.get(index) : (int)favIds.get(index);
    }

    /**
     * delete item id from cache
     */
    public static void removeId(CacheMode cacheMode, Integer id) {
        // The Integer parameter makes this List.remove(Object), which removes the first matching
        // id rather than the entry at that position. The map entry stays, and later ids shift down
        // one position.
        if (cacheMode == CacheMode.MODE01_NORMAL)
            normalIds.remove(id);
        else
            favIds.remove(id);
    }
    
    /**
     * return folder path
     */
    public static String folderPath(CacheMode cacheMode) {
        // Normal and favorites videos are cached in separate folders, with files named by id plus
        // ".video" or ".avatar" (see downloadItem and deleteFiles).
        return (cacheMode == CacheMode.MODE01_NORMAL) ? "/video1/" : "/video2/";
    }

    /**
     * return item by id
     */
    public static VideoItem itemById(CacheMode cacheMode, int id) {
        // The int id autoboxes to Integer to match the map keys; an unknown id gives null.
        return (cacheMode == CacheMode.MODE01_NORMAL) ?
            (VideoItem)normalItems.get(id) : (VideoItem)favItems.get(id);
    }

    /**
     * return current item
     */
    public static VideoItem currentItem(CacheMode cacheMode) {
        // Looks up the id at the current position, then its item; it throws if the index is out of
        // range.
        if(cacheMode == CacheMode.MODE01_NORMAL)
            return (VideoItem)normalItems.get((int)normalIds.get(normalIndex));
        else
            return (VideoItem)favItems.get((int)favIds.get(favIndex));
    }
    
    /**
     * reset cache and check storage
     */
    public static StorageMode init(Activity activity) {
        // normal
        normalIndex = 0;
        // Both sets get new empty collections and their indexes reset to 0 before storage is
        // checked.
        normalIds = new ArrayList();
        normalItems = new HashMap();
        
        // favorites
        favIndex = 0;
        favIds = new ArrayList();
        favItems = new HashMap();
        
        // checkStorage also deletes the files left in both video folders, so the emptied lists
        // start with nothing cached.
        return checkStorage(activity);
    }
    
    /**
     * set favorites cache
     */
    public static void setFavorites(ArrayList items, int selected) {
        // selected is a position in items and becomes the favorites current index.
        favIndex = selected;
        favIds = new ArrayList();
        favItems = new HashMap();
        
        // Ids keep the order of items; a repeated id is listed twice but maps to the last item
        // that has it.
        for (VideoItem item: (ArrayList<VideoItem>)items) {
            favIds.add(item.id);
            favItems.put(item.id, item);
        }
    }
    
    /**
     * check for correct storage stat
     */
    public static StorageMode checkStorage(Activity activity) {
        long freeSpace = 0;
        // Only mounted external storage with enough free space returns MODE01_EXTERNAL; every
        // other path shows the toast and returns MODE03_NONE.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // clear old cache
            NetworkCacheUtil.clearCacheFiles(activity, "/video1/");
            // Only the two video folders are emptied; "/fav/" keeps its files.
            NetworkCacheUtil.clearCacheFiles(activity, "/video2/");
            
            // check space
            freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
            // Threshold is 8 * 960 * 1024 = 7,864,320 bytes. cacheRange is freeSpace / 1,572,864,
            // e.g. 104,857,600 bytes free gives 66, which is capped to 51.
            if (freeSpace > 8 * 960 * 1024) {
                // create folder
                Config.cacheRange = (int)(freeSpace / (3 * 512 * 1024));
                // The cap keeps the cleanup distance used by prefetch at no more than 51 positions
                // from the current index.
                if (Config.cacheRange > 51) Config.cacheRange = 51;
                // Folders are created only after the space check passes.
                NetworkCacheUtil.createCacheDir(activity, "/video1/");
                NetworkCacheUtil.createCacheDir(activity, "/video2/");
                NetworkCacheUtil.createCacheDir(activity, "/fav/");
                
                return StorageMode.MODE01_EXTERNAL;
            }
        }

        // limit functions and show toast
        NetworkCacheUtil.showToast(activity, "SD Card not found or not enough free space. Favorites and caching disabled!");
        
        return StorageMode.MODE03_NONE;
    }
    
    /**
     * return hash
     */
    public static String buildHash() {
        // Seconds since the epoch, truncated to int.
        int timestamp = (int)(System.currentTimeMillis() / 1000);
        // The seconds value is appended to a fixed string and passed to md5Hex, and the same
        // timestamp is sent next to the hash.
        String hash = NetworkCacheUtil.md5Hex("HASH_SALT" + timestamp);
        // For a timestamp of 1000 this gives "hash=" plus the md5Hex result plus "&time=1000",
        // with no leading "?"; fetchList adds that.
        return "hash=" + hash + "&time=" + timestamp;
    }

    /**
     * request list of videos from server
     */
    public static void fetchList(Handler handler) {
        // Config.listRequested blocks a second request until parseList clears it, so only one list
        // request runs at a time.
        if (Config.listRequested == false) {
            Config.listRequested = true;

            // With an empty path, the URL is the base plus "?hash=...&time=...". The reply reaches
            // the handler with what 1, id -1, and the body text or null.
            HttpRequester h = new HttpRequester(
                "http://www.clipindex.example/bot/list.php", "", "?" + buildHash(), handler, 1, -1);
            // This extra header is sent alongside the User-Agent that HttpRequester sets.
            h.addHeader("Hostname", "android");

            // The request runs on its own thread, so this method returns at once.
            h.start();
        }
    }

    /**
     * prefetch videos
     */
    public static int prefetch(Activity activity, Handler handler, CacheMode cacheMode, StorageMode storageMode) {
        int i, s, e;
        VideoItem item;
        
        if(storageMode == StorageMode.MODE01_EXTERNAL) {
            // remove per-back items
            s = currentIndex(cacheMode) - Config.cacheRange;
            e = currentIndex(cacheMode) + Config.cacheRange;
            if (s >= 0) {
                i = (cacheMode == CacheMode.MODE01_NORMAL) ? 
                        (int)normalIds.get(s) : (int)favIds.get(s);
                item = itemById(cacheMode, i);
                // Only items whose video and avatar are both ready are deleted, and deleteFiles
                // also clears queued so the item can be downloaded again.
                if (item.isReady())
                    item.deleteFiles(activity, cacheMode);
            }

            // remove per-foward items
            if (e < count(cacheMode)) {
                i = (cacheMode == CacheMode.MODE01_NORMAL) ? 
                        (int)normalIds.get(e) : (int)favIds.get(e);
                item = itemById(cacheMode, i);
                if (item.isReady())
                    item.deleteFiles(activity, cacheMode);
            }
        }

        // fetch list if almost reach end
        if (cacheMode == CacheMode.MODE01_NORMAL) {
            // The normal list asks for more once ten or fewer items remain ahead; for example,
            // index 5 with 15 items gives 5 + 10 = 15 >= 15 and calls fetchList, which ignores the
            // call while a request is pending. This runs whatever the storage mode.
            if (currentIndex(cacheMode) + 10 >= count(cacheMode))
                fetchList(handler);
        }
    
        // prefetch videos
        if(storageMode == StorageMode.MODE01_EXTERNAL) {
            // The window runs from two before to two after the current index, with s inclusive and
            // e exclusive. At index 0 with 10 items, u runs from -2 to 2, so only 0, 1 and 2
            // download and 3 is returned. At index 9, e is capped to 10 and 7, 8 and 9 download.
            s = currentIndex(cacheMode) - 3 + 1;
            e = currentIndex(cacheMode) + 3;

            int t = 0;
            int limit = count(cacheMode);
            if(e > limit) e = limit;
            for(int u = s; u < e; u++)
                if(u >= 0) {
                    // downloadItem skips items already queued, so t counts positions visited, not
                    // downloads started.
                    downloadItem(activity, handler, u, cacheMode);
                    t++;
                }
            
            return t;
        }
        
        // Without external storage no cleanup or download happens and 0 is returned.
        return 0;
    }

    /**
     * parse json video list
     */
    public static void parseList(String text) {
        int i;

        try {
            // Text that doesn't parse as a JSON array throws here, is caught below, and adds
            // nothing.
            JSONArray arr = new JSONArray(text);
            for (i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                VideoItem vi;
                
                try {
                    // the getters throw if a field is missing or invalid
                    vi = new VideoItem(item.getInt("id"), item.getString("image"),
                                        item.getString("video"), item.getString("avatar"),
                                        item.getString("user"), item.getString("desc"),
                                        item.getString("siteurl"));
                } catch (Exception ex) { 
                    // An entry with a missing or invalid field is skipped, and the rest still
                    // load.
                    continue;
                }

                // New ids are appended at the end, so existing positions and the current index
                // keep pointing at the same items; ids already known are ignored.
                if (!normalItems.containsKey(vi.id)) {
                    normalIds.add(vi.id);
                    normalItems.put(vi.id, vi);
                }
            }

            // The flag is cleared only after the whole array has been read, which lets fetchList
            // request again.
            Config.listRequested = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * download video and avatar to cache
     */
    public static void downloadItem(Activity activity, Handler handler, int index, CacheMode cacheMode) {
        VideoItem item;
        
        // index is a list position; it is turned into an id, then into the item.
        item = itemById(cacheMode, idAt(cacheMode, index));
        // queued blocks a second download of the same item until deleteFiles clears it.
        if (!item.queued) {
            item.queued = true;

            // The video is saved unchanged as folderPath + id + ".video", and its result comes
            // back as what 5 with the item id.
            FileDownloader videoDownloader = new FileDownloader(
                activity, item.videoUrl, folderPath(cacheMode) + item.id + ".video", handler, 5, item.id);
            videoDownloader.start();

            // The avatar is fetched in parallel through downloadScaledToCache to ".avatar", and
            // its result comes back as what 3.
            AvatarDownloader avatarDownloader = new AvatarDownloader(
                activity, item.avatarUrl, folderPath(cacheMode) + item.id + ".avatar", handler, 3, item.id);
            avatarDownloader.start();
        }
    }
    
}
