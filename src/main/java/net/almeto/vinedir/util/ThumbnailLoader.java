/*
 * Gets a bitmap from downloadScaledBitmap on a background thread, with 240 by 240 as the size
 * arguments. It posts the bitmap itself, rather than a success flag, to the handler under
 * messageWhat, wrapped in a Result with itemId.
 */
package net.almeto.vinedir.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class ThumbnailLoader extends Thread {
        
    private Activity activity;
    private String path;
    private Handler handler;
    private int messageWhat;
    private int itemId;
    
    public ThumbnailLoader(Activity activity, String path, Handler handler, int messageWhat, int itemId) {
        this.activity = activity;
        this.path = path;
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        Bitmap b;

        b = NetworkCacheUtil.downloadScaledBitmap(activity, path, 240, 240);
        
        Message m = new Message();
        m.what = messageWhat;
        m.obj = new Result(b, itemId);
        handler.sendMessage(m);
    }
   
}
