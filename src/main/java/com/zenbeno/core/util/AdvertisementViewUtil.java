/*
 * Fills a banner view with advertisement images, loading each image with Glide when the banner
 * switches to its position. When there is nothing to show, it sets a fallback background instead.
 */
package com.zenbeno.core.util;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.zenbeno.core.R;
import com.zenbeno.core.bean.Advertisement;
import com.zenbeno.core.view.RecyclerViewBanner;

import java.util.List;

public class AdvertisementViewUtil {

    public static void loadImageBanner(Context context, RecyclerViewBanner rv_banner, List<Advertisement> bannerList) {
        // A null or empty list only sets the fallback background; visibility and listeners are
        // left unchanged.
        if (bannerList == null || bannerList.size() < 1) {
            rv_banner.setBackgroundResource(R.drawable.bg_test_banner);
            return;
        }
        rv_banner.setVisibility(View.VISIBLE);
        rv_banner.setRvBannerData(bannerList);
        rv_banner.setOnSwitchRvBannerListener(new RecyclerViewBanner.OnSwitchRvBannerListener() {
            @Override
            public void onSwitchImage(int pos, AppCompatImageView view) {
                // Loads the image URL of the item at pos; the same drawable serves as placeholder
                // and error image, so a failed load looks like the empty banner.
                Glide.with(context)
                        .load(bannerList.get(pos).image_url)
                        .centerCrop()
                        .placeholder(R.drawable.bg_test_banner)
                        .error(R.drawable.bg_test_banner)
                        .into(view);
            }
        });
        // Registers an empty click listener, so tapping a banner item does nothing.
        rv_banner.setOnRvBannerClickListener(new RecyclerViewBanner.OnRvBannerClickListener() {
            @Override
            public void onClick(int pos) {
            }
        });
    }

}
