/*
 * Downloads one URL unchanged into a cache path on a background thread. It then posts a Message to
 * the handler whose what is messageWhat and whose obj is a Result with the Boolean success flag
 * and itemId; VideoCache uses it for video files.
 */
package net.almeto.vinedir.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class FileDownloader extends Thread {
    
    private Activity activity;
    private String url;
    private String path;
    private Handler handler;
    private int messageWhat;
    private int itemId;
    
    public FileDownloader(Activity activity, String url, String path, Handler handler, int messageWhat, int itemId) {
        this.activity = activity;
        this.url = url;
        this.path = path;
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        boolean ret;

        ret = NetworkCacheUtil.downloadToCache(activity, url, path);
        
        Message m = new Message();
        m.what = messageWhat;
        m.obj = new Result(ret, itemId);
        handler.sendMessage(m);
    }
    
}
