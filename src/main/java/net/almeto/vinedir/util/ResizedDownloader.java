/*
 * Downloads one image on a background thread into a cache path, with 240 and 240 as the size
 * arguments to downloadScaledToCache. It then posts a Message to the handler with messageWhat as
 * its what and a Result holding the Boolean outcome and itemId.
 */
package net.almeto.vinedir.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class ResizedDownloader extends Thread {
    
    private Activity activity;
    private String url;
    private String path;
    private Handler handler;
    private int messageWhat;
    private int itemId;
    
    public ResizedDownloader(Activity activity, String url, String path, Handler handler, int messageWhat, int itemId) {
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

        ret = NetworkCacheUtil.downloadScaledToCache(activity, url, path, 240, 240);
        
        Message m = new Message();
        m.what = messageWhat;
        m.obj = new Result(ret, itemId);
        handler.sendMessage(m);
    }
    
}
