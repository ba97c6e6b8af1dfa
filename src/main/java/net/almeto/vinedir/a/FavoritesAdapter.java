/*
 * Supplies the rows of a favorites list, where each row shows only a thumbnail read from the local
 * cache. Rows are recycled: a ViewHolder stored as the view's tag keeps the image view, so a
 * reused row skips inflating and lookup.
 */
package net.almeto.vinedir.a;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.almeto.vinedir.R;
import net.almeto.vinedir.b.VideoItem;
import net.almeto.vinedir.util.NetworkCacheUtil;

public class FavoritesAdapter extends ArrayAdapter {
    
    public Activity activity;
    public ArrayList items;
    
    public FavoritesAdapter(Activity activity, ArrayList items) {
        super(activity, R.layout.activity03favoritesadapter, items);
        
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        VideoItem item;
        ViewHolder holder;
        
        // A row is inflated only when no recycled view is passed in, and its holder is stored as
        // the tag so later calls can skip findViewById.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.activity03favoritesadapter, null, true);
            
            holder = new ViewHolder(this);
            holder.thumbnail = view.findViewById(R.id.imageView1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        item = (VideoItem)items.get(pos);
        // The thumbnail comes from the favorites cache file for the item's id, so id 42 reads
        // "/fav/42.thumb"; the bitmap is loaded on the calling thread.
        final String path = "/fav/" + item.id + ".thumb";
        holder.thumbnail.setImageBitmap(NetworkCacheUtil.loadCachedBitmap(activity, path));
        return view;
    }
    
}
