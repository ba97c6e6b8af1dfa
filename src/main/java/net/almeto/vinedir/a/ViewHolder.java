/*
 * Keeps a row's thumbnail view so a recycled row skips the lookup.
 */
package net.almeto.vinedir.a;

import android.widget.ImageView;

class ViewHolder {
    
    final FavoritesAdapter adapter;
    
    public ImageView thumbnail;
    
    ViewHolder(FavoritesAdapter adapter) {
        this.adapter = adapter;
    }

}
