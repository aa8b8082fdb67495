/*
 * Pager adapter for the product's image strip. instantiateItem builds one cropped ImageView per
 * url, loads it through Picasso and returns it as the page key; a tap reports the page position to
 * the optional GalleryClickListener, for example to open the full-screen gallery at that page.
 */
package it.garsadex.products;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pagine della gallery del prodotto: un'immagine per url; il tocco su una pagina chiama il listener.
 */
public class ProductImagesGalleryViewPagerAdapter extends PagerAdapter {

    public interface GalleryClickListener {
        /**
         * Receives the index of the tapped page, the same index as in the url list.
         */
        void onItemClick(int position);
    }

    private Context mContext;
    private ArrayList<String> mImagesUrls;
    /**
     * Optional: with null, taps on pages are simply ignored.
     */
    private GalleryClickListener mListener;

    public ProductImagesGalleryViewPagerAdapter(Context context, ArrayList<String> imagesUrls, GalleryClickListener listener) {

        this.mContext = context;
        this.mImagesUrls = imagesUrls;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // A null url list gives zero pages.
        return mImagesUrls != null ? mImagesUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        ImageView imageView = new ImageView(mContext);
        // Cropped to fill the strip, unlike the full-screen gallery, which fits each image whole.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(mContext).load(mImagesUrls.get(position)).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // position is captured when the page is built, so each page reports its own
                    // index.
                    mListener.onItemClick(position);
                }
            }
        });

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page built in instantiateItem; the pager creates a new one if the page comes
        // back.
        container.removeView((View) object);
    }
}
