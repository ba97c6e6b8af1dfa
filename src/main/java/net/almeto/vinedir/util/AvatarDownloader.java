/*
 * Downloads one image on a background thread into a cache path, with 201 and 200 as the size
 * arguments to downloadScaledToCache. It then posts a Message to the handler whose what is
 * messageWhat and whose obj is a Result holding the Boolean outcome and itemId.
 */
package net.almeto.vinedir.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class AvatarDownloader extends Thread {
    
    private Activity activity;
    private String url;
    private String path;
    private Handler handler;
    private int messageWhat;
    private int itemId;
    
    public AvatarDownloader(Activity activity, String url, String path, Handler handler, int messageWhat, int itemId) {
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

        ret = NetworkCacheUtil.downloadScaledToCache(activity, url, path, 201, 200);
        
        Message m = new Message();
        m.what = messageWhat;
        m.obj = new Result(ret, itemId);
        handler.sendMessage(m);
    }
    
}
