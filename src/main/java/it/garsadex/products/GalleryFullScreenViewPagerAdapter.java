/*
 * Pager adapter for the full-screen gallery. Each page is a new ImageView filled asynchronously by
 * Picasso from its url, scaled to fit whole, and that ImageView is itself the page key.
 */
package it.garsadex.products;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pagine della gallery a schermo intero: ogni immagine intera al centro della pagina.
 */
public class GalleryFullScreenViewPagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<String> imagesUrls;

	public GalleryFullScreenViewPagerAdapter(Activity activity, ArrayList<String> imagesUrls) {
		this.activity = activity;
		this.imagesUrls = imagesUrls;
	}

	@Override
	public int getCount() {
		// A null url list yields no pages, not an exception.
		return imagesUrls != null ? imagesUrls.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the whole match test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Picasso.with(activity).load(imagesUrls.get(position)).into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page view is removed so the pager can drop it; it is not reused.
		container.removeView((View) object);
	}

}
