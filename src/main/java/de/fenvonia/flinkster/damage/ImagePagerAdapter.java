/*
 * ViewPager adapter with one page per image URL: each page shows the shared title and description,
 * a position/total counter and a zoomable image loaded by Picasso. While the image loads a spinner
 * shows; on success the bitmap replaces it and a screen view is tracked, on failure the error
 * drawable is shown and the URL logged. Pages are inflated in instantiateItem and removed in
 * destroyItem, and the page view itself is the key object the pager compares.
 */
package de.fenvonia.flinkster.damage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.melbevan.carsharing.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Filled with the 1-based page number and the total; page index 0 of 3 images gives "1/3".
     */
    private final String PAGE_COUNT_PATTERN = "%d/%d";
    private Activity activity;
    private List<String> imagePaths;
    private LayoutInflater inflater;
    private String title;
    private String description;

    @Inject
    AnalyticManager analyticManager;

    public ImagePagerAdapter(Activity activity, List<String> imagePaths, String title, String description) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.title = title;
        this.description = description;
        // Sets analyticManager, which onBitmapLoaded uses.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public int getCount() {
        // One page per image path; an empty list gives a pager with no pages.
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Reassigned on every page creation; the field carries nothing between calls.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pagerView = inflater.inflate(R.layout.activity_damage_pager, container, false);

        ((TextView) pagerView.findViewById(R.id.pager_damage_title)).setText(title);
        ((TextView) pagerView.findViewById(R.id.pager_damage_description)).setText(description);

        TextView pageCountText = (TextView) pagerView.findViewById(R.id.page_count);

        String pageCount = String.format(PAGE_COUNT_PATTERN, position + 1, imagePaths.size());
        pageCountText.setText(pageCount);

        final View loadingCircle = pagerView.findViewById(R.id.loadingView);

        final ImageViewTouch imageView = (ImageViewTouch) pagerView.findViewById(R.id.zoomable_image);
        // FIT_TO_SCREEN scales each image to fit the page at its starting zoom.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        final String imageUrl = imagePaths.get(position);
        Target dynamicTarget = new Target() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                // Sent each time a page's image loads, so swiping through three images sends three
                // screen events.
                analyticManager.sendScreen(activity, "damages-image");
                imageView.setImageBitmap(bitmap);
                loadingCircle.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {
                loadingCircle.setVisibility(View.GONE);
                imageView.setImageDrawable(errorDrawable);
                Timber.d("cannot load damage image with url: " + imageUrl);
            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {
                loadingCircle.setVisibility(View.VISIBLE);
            }

        };


        // Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
        // it reachable while the page exists and the callback can still arrive.
        pagerView.setTag(dynamicTarget);
        Picasso.with(container.getContext()).load(imageUrl).into(dynamicTarget);


        container.addView(pagerView);

        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returned the page view itself as the key, so it can be cast back and
        // removed.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view as its key object.
        return view == object;
    }
}
