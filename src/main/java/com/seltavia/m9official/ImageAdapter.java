/*
 * Pager adapter for the promotion slide-show: getCount returns the size given by the caller, and
 * each page is a plain ImageView filled from Firebase Storage through Glide. Page position p loads
 * promotion/promotion(p+1).jpeg, so the images must be numbered from 1 without gaps up to size.
 * Both the memory and disk caches are skipped for these loads, so each image is fetched from
 * storage every time its page is created. The ImageView itself is the page key, which keeps
 * isViewFromObject and destroyItem simple.
 */
package com.seltavia.m9official;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ImageAdapter extends PagerAdapter{

    Context context;
    Integer size;

    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageReference1 = storage.getReference("promotion/promotion1.jpeg");
    StorageReference storageReference2 = storage.getReference("promotion/promotion2.jpeg");
    StorageReference storageReference3 = storage.getReference("promotion/promotion3.jpeg");

    ImageAdapter(Context context, Integer size) {
        this.context = context;
        this.size = size;
    }

    @Override
    public int getCount() {
        // Comes straight from the server's size value; 0 gives an empty pager.
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(context);
        // Both branches build the same path: position 0 gives promotion1.jpeg and position 2 gives
        // promotion3.jpeg.
        if (position == 0) {
            Glide.with(context)
                    .load(storage.getReference("promotion/promotion1.jpeg"))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(imageView);
        } else {
            Integer pageNum = position + 1;
            Glide.with(context)
                    .load(storage.getReference("promotion/promotion" + pageNum + ".jpeg"))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(imageView);
        }

        imageView.setAdjustViewBounds(true);
        // Index 0 places the view first among the container's children; the pager positions it by
        // its own position, not this order.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
