/*
 * Shows a swipeable gallery of product images from a list of URLs passed through the fragment
 * arguments. onCreate reads the list, and onCreateView binds it to a ViewPager through
 * ProductImagesGalleryViewPagerAdapter and links a line indicator to that pager. A tap on a page
 * reaches the adapter's click listener, which forwards the page position to the host activity
 * through ProductImagesGalleryListener. The host must implement that interface or attaching
 * throws.
 */
package it.garsadex.products;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.LinePageIndicator;

import it.garsadex.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProductImagesGalleryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProductImagesGalleryFragment extends Fragment {

    private static final String ARG_URLS = "urls";

    private ProductImagesGalleryListener mListener;

    private ViewPager viewPager = null;
    private ProductImagesGalleryViewPagerAdapter productImagesGalleryViewPagerAdapter = null;
    private LinePageIndicator linePageIndicator = null;

    /**
     * Starts as an empty list so the adapter still gets a list when the fragment has no arguments.
     */
    private ArrayList<String> mImagesUrls = new ArrayList<>();


    public static ProductImagesGalleryFragment newInstance(ArrayList<String> imagesUrls) {

        ProductImagesGalleryFragment fragment = new ProductImagesGalleryFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(ARG_URLS, imagesUrls);
        fragment.setArguments(args);

        return fragment;
    }

    public ProductImagesGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mImagesUrls = getArguments().getStringArrayList(ARG_URLS);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_images_gallery, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        productImagesGalleryViewPagerAdapter = new ProductImagesGalleryViewPagerAdapter(getActivity(), mImagesUrls, new ProductImagesGalleryViewPagerAdapter.GalleryClickListener() {
            @Override
            public void onItemClick(int position) {
                // The listener is null after onDetach, so taps are ignored then.
                if (mListener != null){
                    mListener.onImageZoomRequired(position);
                }
            }
        });
        viewPager.setAdapter(productImagesGalleryViewPagerAdapter);

        linePageIndicator = (LinePageIndicator)v.findViewById(R.id.pageIndicator);
        // The indicator must be linked after the adapter is set so it can follow the pager's page
        // count.
        linePageIndicator.setViewPager(viewPager);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProductImagesGalleryListener) {
            mListener = (ProductImagesGalleryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ProductImagesGalleryListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps gallery clicks from reaching an activity the fragment has
        // left.
        mListener = null;
    }

    public interface ProductImagesGalleryListener {

        void onGalleryReady();
        void onImageZoomRequired(int position);
    }
}
