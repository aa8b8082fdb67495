package it.garsadex.products;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Il ViewPager della gallery a schermo intero, dichiarato nel layout.
 */
public class GalleryFullScreenViewPager extends ViewPager {

	public GalleryFullScreenViewPager(Context context) {
		super(context);
	}

	public GalleryFullScreenViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
