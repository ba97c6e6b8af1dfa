package net.almeto.vinedir.b;

import android.app.Activity;

import net.almeto.vinedir.util.CacheMode;
import net.almeto.vinedir.util.NetworkCacheUtil;
import net.almeto.vinedir.util.VideoCache;

/**
 * One clip entry; the flags track whether its cached files are queued or finished.
 */
public class VideoItem {
    
    public int id;
    public String thumbUrl;
    public String videoUrl;
    public String avatarUrl;
    public String userName;
    public String description;
    public String shareUrl;
    
    public boolean rated;
    public boolean queued;
    public boolean videoReady;
    public boolean avatarReady;
    public boolean marked;
    
    public VideoItem(int id, String thumbUrl, String videoUrl, String avatarUrl, String userName, String description, String shareUrl) {
        this.id = id;
        this.thumbUrl = thumbUrl;
        this.videoUrl = videoUrl;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.description = description;
        this.shareUrl = shareUrl;
    }

    public boolean isReady() {
        // True only when both videoReady and avatarReady are set.
        return videoReady && avatarReady;
    }
    
    /**
     * delete cached files
     */
    public void deleteFiles(Activity activity, CacheMode cacheMode) {
        // Clearing queued lets downloadItem fetch this item again; only the .video and .avatar
        // files are removed.
        queued = false;
        videoReady = avatarReady = false;
        NetworkCacheUtil.deleteCacheFile(activity, VideoCache.folderPath(cacheMode) + id + ".video");
        NetworkCacheUtil.deleteCacheFile(activity, VideoCache.folderPath(cacheMode) + id + ".avatar");
    }
    
    /**
     * pack to text line format
     */
    public String toLine() {
        // Seven fields joined by "|" in a fixed order; the name and description are escaped so a
        // "|" or line break in them reads back the same.
        return id + "|" + thumbUrl + "|" + videoUrl + "|" + avatarUrl + "|" + escape(userName) + "|" + escape(description) + "|" + shareUrl + "\n";
    }

    private static String escape(String s) {
        return s.replace("%", "%25").replace("|", "%7C").replace("\n", "%0A").replace("\r", "%0D");
    }

    private static String unescape(String s) {
        return s.replace("%0D", "\r").replace("%0A", "\n").replace("%7C", "|").replace("%25", "%");
    }
    
    /**
     * unpack from text line format
     */
    public static VideoItem fromLine(String line) {
        VideoItem item = null;
        // Returns null unless there are exactly seven fields and the id parses. The limit -1 keeps
        // an empty shareUrl as the seventh field.
        String[] s = line.split("\\|", -1);
        if (s.length == 7) {
            int id = 0;
            try {
                id = Integer.parseInt(s[0]);
            } catch (Exception ex) {
                return item;
            }
            item = new VideoItem(id, s[1], s[2], s[3], unescape(s[4]), unescape(s[5]), s[6]);
        }

        return item;
    }
    
    @Override
    public String toString() {
        return "---\n" +
               "id[" + id + "]\n" +
               "thumbUrl[" + thumbUrl + "]\n" +
               "videoUrl[" + videoUrl + "]\n" +
               "avatarUrl[" + avatarUrl + "]\n" +
               "nick[" + userName + "]\n" +
               "desc[" + description + "]\n" +
               "shareUrl[" + shareUrl + "]";
    }
    
}
