/*
 * Fragment that shows one product's link_ecomm page in a WebView. newInstance stores the product
 * id in the arguments, onCreate reads it back and looks the product up through the shared
 * DatabaseHelper, and onCreateView loads the link once the view exists. With no arguments, no
 * helper or no link, the WebView stays empty.
 */
package it.garsadex.products;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.garsadex.R;
import it.garsadex.entities.Prodotto;
import it.garsadex.sqlite.helper.DatabaseHelper;

/**
 * Mostra in una WebView il link (link_ecomm) di un prodotto video o web.
 */
public class ProductWebFragment extends Fragment {

    private static final String ARG_PROD_ID = "prod_id";

    private int product_id = 0;
    private Prodotto prodotto = null;

    public static ProductWebFragment newInstance(int prod_id) {

        ProductWebFragment fragment = new ProductWebFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PROD_ID, prod_id);
        // Kept in the arguments Bundle, so the id is still available when Android recreates the
        // fragment.
        fragment.setArguments(args);

        return fragment;
    }

    public ProductWebFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the id stays 0.
            product_id = getArguments().getInt(ARG_PROD_ID);
        }

        // The helper comes from the static accessor, so it is only available once some screen has
        // created it; with null the product stays null.
        DatabaseHelper db = DatabaseHelper.getDBHelper();
        if (db != null) {
            prodotto = db.selectFromProdottoById(product_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_web, container, false);

        WebView webview = (WebView) v.findViewById(R.id.product_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Links followed inside the page keep loading in this WebView.
        webview.setWebViewClient(new WebViewClient());

        // Both checks are needed: the product may be missing and a product may have no link.
        if (prodotto != null && prodotto.getLink_ecomm() != null) {
            webview.loadUrl(prodotto.getLink_ecomm());
        }

        return v;
    }
}
