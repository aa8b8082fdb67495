/*
 * Shows full screen, one page per image, the image URLs passed in the "imagesUrls" intent extra. A
 * line indicator tracks the current page, and the close icon finishes the activity and returns to
 * the caller.
 */
package it.garsadex.products;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.viewpagerindicator.LinePageIndicator;

import it.garsadex.R;

import java.util.ArrayList;

public class GalleryFullScreenActivity extends Activity {

	private ViewPager viewPager;
	/**
	 * Replaced in onCreate by the intent extra, which is null if the caller did not set it.
	 */
	private ArrayList<String> imagesUrls    =   new ArrayList<String>();

	// page indicator
	private LinePageIndicator linePageIndicator =	null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// set content view
		setContentView(R.layout.activity_gallery_full_screen);

        // receive gallery images list
        imagesUrls  =   getIntent().getStringArrayListExtra("imagesUrls");
		
		// set & init view pager
		viewPager = (GalleryFullScreenViewPager) findViewById(R.id.view_pager);

		// intance
		GalleryFullScreenViewPagerAdapter adapter = new GalleryFullScreenViewPagerAdapter(GalleryFullScreenActivity.this, imagesUrls);
		// The adapter must be set before the indicator is attached, because the indicator reads
		// its page count from the pager's adapter.
		viewPager.setAdapter(adapter);
		
		linePageIndicator	=	(LinePageIndicator)findViewById(R.id.pageIndicator);
		linePageIndicator.setViewPager(viewPager);

		// close overlay
		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing only finishes this activity; no result is returned to the caller.
				finish();
			}
		});
	}
	
}
