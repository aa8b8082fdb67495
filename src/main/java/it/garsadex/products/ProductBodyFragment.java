/*
 * Shows one product in a fragment: onCreate loads a Prodotto either from the product table or by
 * copying a coupon notification, and onCreateView builds an HTML page of image buttons plus the
 * description for a WebView. An embedded audio player is shown only for audio products. Links in
 * the page use a placeholder host that internalUrlRouting strips and matches to open a browser
 * activity, the dialer, mail, a navigation choice dialog or coupon screens. Navigation and coupon
 * conversion are not handled here but passed to the host activity, which must implement
 * ProductBodyListener.
 */
package it.garsadex.products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hugomatilla.audioplayerview.AudioPlayerView;

import it.garsadex.CouponActivity;
import it.garsadex.R;
import it.garsadex.WebViewActivity;
import it.garsadex.commons.Config;
import it.garsadex.commons.Utils;
import it.garsadex.entities.Notifica;
import it.garsadex.entities.Prodotto;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class ProductBodyFragment extends Fragment {

    private static final String ARG_PROD_ID = "prod_id";
    private static final String ARG_SOURCE_IS_PRODUCT_TABLE = "source_is_product_table";

    private ProductBodyListener mListener;

    private WebView webview = null;
    private AudioPlayerView audioPlayerView = null;

    private DatabaseHelper db = null;

    // product id to show
    private int product_id = 0;
    private boolean source_is_product_table = true;
    private Prodotto prodotto = null;

    /**
     * Button links start with this host so routing can strip it and match the short marker left
     * behind, e.g. baseUrl_navigatore becomes "nav".
     */
    private String baseUrl_placeholder = "http://placeholderurl.com/";
    private String baseUrl_navigatore = baseUrl_placeholder + "nav";
    private String baseUrl_convertToCoupon = baseUrl_placeholder + "convert_to_coupon";
    private String baseUrl_checkin = baseUrl_placeholder + "check";

    public static ProductBodyFragment newInstance(int product_id, boolean readFromProductTable) {

        ProductBodyFragment fragment = new ProductBodyFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PROD_ID, product_id);
        args.putBoolean(ARG_SOURCE_IS_PRODUCT_TABLE, readFromProductTable);
        fragment.setArguments(args);

        return fragment;
    }

    public ProductBodyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // getInt and getBoolean fall back to 0 and false when a key is missing.
            product_id = getArguments().getInt(ARG_PROD_ID);
            source_is_product_table = getArguments().getBoolean(ARG_SOURCE_IS_PRODUCT_TABLE);
        }

        // get db helper
        db = DatabaseHelper.getDBHelper();

        // get product item
        if(db != null){

            // If the helper is null or no row matches, prodotto stays null and both load methods
            // leave the WebView empty.
            if (source_is_product_table) {
                prodotto = db.selectFromProdottoById(product_id);
            }
            else {

                Notifica n = db.selectFromCouponById(product_id);

                if (n != null){
                    // The notification fields are copied in the order this Prodotto constructor
                    // expects; reordering them would silently swap values.
                    prodotto = new Prodotto(
                            n.getAdvertising_interval(),
                            n.getB_major(),
                            n.getB_minor(),
                            n.getDescrizione(),
                            n.getId_dataset(),
                            n.getId_prod(),
                            n.getLat(),
                            n.getLink_ecomm(),
                            n.getLng(),
                            n.getNome(),
                            n.getTelefono(),
                            n.getIdmagento(),
                            n.getTipoprodotto(),
                            n.getCoupon(),
                            n.getAttivita(),
                            n.getCheckinLink()
                    );

                    // The notification id is kept on the product so later coupon lookups can find
                    // the same notification.
                    prodotto.setIdnotifica(product_id);
                }
                else{
                    Utils.log("no notification found with coupon");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_body, container, false);

        // audio player
        audioPlayerView = (AudioPlayerView)v.findViewById(R.id.audioplayer);

        // setup webview to display product details
        webview = (WebView) v.findViewById(R.id.webview);
        // Zoom controls are off because the page is a fixed row of buttons plus text.
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDisplayZoomControls(false);
        // Every link click is handled in Java, so the WebView never navigates away from the
        // generated page.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String str = request.getUrl().toString();
                Utils.log("shouldOverrideUrlLoading ==> " + str);
                // The framework default for this overload forwards to the String overload below,
                // so on newer platform versions routing still happens there.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String str = request.getUrl().toString();
                Utils.log("shouldInterceptRequest ==> " + str);
                // Returning the super result lets the WebView fetch the resource normally; this
                // override only logs.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.log("shouldOverrideUrlLoading ==> " + url);
                internalUrlRouting(url);
                // Returning true stops the WebView from loading the URL itself, including the
                // inline tel: and e-commerce links.
                return true;
            }
        });

        // load page
        loadProductTemplate();
        // The template runs first so the audio player is hidden or shown before the page is
        // loaded; both read prodotto set in onCreate.
        loadProductDescription();

        // make background transparent
        webview.setBackgroundColor(0x00000000);
        // Software rendering is set together with the transparent background above so the view
        // shows what lies behind it.
        webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        return v;
    }

    /**
     * NAVIGATION ROUTER
     *
     * @param url the link clicked in the webview
     */
    private void internalUrlRouting(String url){

        if (url != null){

            final String s = url.replace(baseUrl_placeholder, "");

            // Branch order matters because matching uses contains: any external http link goes to
            // the in-app browser even if it also holds "check" or "tel", and mailto is tested
            // before tel so a mail address containing "tel" still opens mail.
            if (s.contains("http")){
                // internal http routing
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", s);
                startActivity(i);
            }
            else if (s.contains("check")){

                // controlla se è un coupon non utilizzato
                Notifica n = db.selectFromNotificaByProdottoConvertedInCoupon(prodotto);

                // When no converted notification exists, the click does nothing.
                if (n != null){

                    // An empty or missing check-in date means the coupon has not been used yet.
                    if (n.getDataCheckin() == null || n.getDataCheckin().length() == 0){
                        // mostra il coupon non utilizzato
                        Intent i = new Intent(getActivity(), CouponActivity.class);
                        i.putExtra("id", n.getIdnotifica());
                        startActivity(i);
                    }
                    else{
                        // mostra avviso coupon già utilizzato
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.coupon_utilizzato)
                               .setPositiveButton("Ok", null);

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }


            }
            else if (s.contains("mailto")){

                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(s));
                startActivity(intent);
            }
            else if (s.contains("tel")){

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(s));
                startActivity(intent);
            }
            else if (s.contains("nav")){

                final CharSequence[] options = {
                        "Raggiungi a piedi",
                        "Raggiungi in auto",
                        "Annulla"
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Navigazione")
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing the third option, or dismissing the dialog, falls
                                // through the switch and does nothing.
                                switch (which) {
                                    case 0:

                                        // walking
                                        if (mListener != null){
                                            // The listener is re-checked at click time because the
                                            // fragment may have been detached while the dialog was
                                            // open.
                                            mListener.onNavigatorRequest(901);
                                        }

                                        break;
                                    case 1:

                                        // driving
                                        if (mListener != null){
                                            mListener.onNavigatorRequest(902);
                                        }

                                        break;
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
            else if (s.contains("convert_to_coupon")){
                if(mListener != null){
                    mListener.onCouponRequest();
                }
            }
            else if (s.contains("prendinota")){
                // This branch only shows a toast; no page link built here carries this marker.
                Toast.makeText(getActivity(), "Prendi Nota", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Hides the player by default and shows it only when the product type equals "audio" ignoring
     * case, using link_ecomm as the stream URL.
     */
    private void loadProductTemplate(){

        // hide audio player
        if (audioPlayerView != null){
            audioPlayerView.setVisibility(View.GONE);
        }

        if(prodotto != null){

            String tipo = prodotto.getTipoprodotto();

            Utils.log("loadProductTemplate ==> " + tipo);

            if (tipo != null && tipo.equalsIgnoreCase("audio")){

                // setup the audio player
                if (audioPlayerView != null){
                    // setup the font
                    Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/audio-player-view-font-custom.ttf");
                    audioPlayerView.setTypeface(iconFont);
                    // show player
                    audioPlayerView.setVisibility(View.VISIBLE);
                }

                // set the audio file
                String audioLink = prodotto.getLink_ecomm();
                Utils.log("loadProductTemplate ==> link ==> " + audioLink);
                if (audioLink != null) {
                    audioPlayerView.withUrl(audioLink);

                    try {
                        // Playback starts right away; a failure only prints the stack trace so the
                        // rest of the view still loads.
                        audioPlayerView.toggleAudio();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Builds a centered row of base64 image buttons, each added only when its data is present,
     * then the description, and loads the page. A value counts as present when it is non-null, not
     * empty after trimming, and not the literal text "null".
     */
    private void loadProductDescription(){

        if(prodotto != null){

            String tipo = prodotto.getTipoprodotto();
            String html = "<div><center>";

            String telefono = prodotto.getTelefono() != null ? prodotto.getTelefono().trim() : null;
            String linkecomm = prodotto.getLink_ecomm() != null ? prodotto.getLink_ecomm().trim() : null;
            String lat = prodotto.getLat() != null ? prodotto.getLat().trim() : null;
            String lng = prodotto.getLng() != null ? prodotto.getLng().trim() : null;
            String coupon = prodotto.getCoupon();

            // telefono
            if (telefono != null && !telefono.equalsIgnoreCase("") && !telefono.equalsIgnoreCase("null")){

                Bitmap chiama = BitmapFactory.decodeResource(getResources(), R.drawable.prod_btn_chiama);
                String chiamaB64 = encodeTobase64(chiama);

                html += "<a href=\"tel:" + telefono + "\"><img src=\"data:image/png;base64," + chiamaB64 + "\" width=\"80\"></a>&nbsp;&nbsp;&nbsp;";
            }

            // acquista
            if (tipo != null && !tipo.equalsIgnoreCase("audio") && !tipo.equalsIgnoreCase("video") && !tipo.equalsIgnoreCase("web")){

                if (linkecomm != null && !linkecomm.equalsIgnoreCase("") && !linkecomm.equalsIgnoreCase("null")){

                    Bitmap compra = BitmapFactory.decodeResource(getResources(), R.drawable.prod_btn_acquista);
                    String compraB64 = encodeTobase64(compra);

                    html += "<a href=\"" + linkecomm + "\"><img src=\"data:image/png;base64," + compraB64 + "\" width=\"80\"></a>&nbsp;&nbsp;&nbsp;";
                }
            }

            // navigatore
            if (lat != null && !lat.equalsIgnoreCase("") && !lat.equalsIgnoreCase("null") && lng != null && !lng.equalsIgnoreCase("") && !lng.equalsIgnoreCase("null")){

                Bitmap naviga = BitmapFactory.decodeResource(getResources(), R.drawable.prod_btn_navigatore);
                String navigaB64 = encodeTobase64(naviga);

                html += "<a style=\"margin: 0 auto;\" href=\"" + baseUrl_navigatore + "\">" +
                        "<img src=\"data:image/png;base64," + navigaB64 + "\" width=\"80\"></a>&nbsp;&nbsp;&nbsp;";
            }

            // linee orari per la pensilina di questo punto
            if (prodotto.getLinee() != null && !prodotto.getLinee().equals("")){

                String baseurl = Config.SERVER + "/nautaconnect-jesi/public/index.php/trasporti/getNextOrariMobile?citta=jesi&linea=";

                // The time is built from the current clock without zero padding, e.g. 9:05 gives
                // "9:5".
                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                String time = String.valueOf(hours) + ":" + String.valueOf(minutes);

                String idPensilina = prodotto.getIdmagento();
                // A list such as "1, 2, 5" becomes "1_2_5" for the query string.
                String linee = prodotto.getLinee().replace(", ", "_");
                String link = baseurl + linee + "&pensilina=" + idPensilina + "&orario=" + time;

                Bitmap orari = BitmapFactory.decodeResource(getResources(), R.drawable.prod_btn_orari);
                String orariB64 = encodeTobase64(orari);

                html += "<a href=\"" + link + "\"><img src=\"data:image/png;base64," + orariB64 + "\" width=\"80\"></a>&nbsp;&nbsp;&nbsp;";

            }

            // checkin
            if ("SI".equalsIgnoreCase(coupon)){

                // convert to coupon required for this type of product
                Utils.log("prodotto ==> coupon");

                Boolean iscoupon = false;
                Notifica n = db.selectFromNotificaByProdottoConvertedInCoupon(prodotto);

                if (n != null){

                    String data_coupon = n.getDataCoupon();

                    // A non-empty conversion date means the product was already turned into a
                    // coupon, so the coupon button replaces the convert button.
                    if (data_coupon.length() > 0){
                        Utils.log("prodotto ==> coupon ==> id notifica rilevato ==> data conversione esistente");
                        iscoupon = true;
                    }
                    else{
                        Utils.log("prodotto ==> coupon ==> id notifica rilevato ==> nessuna data conversione");
                    }
                }

                if (!iscoupon){
                    Utils.log("prodotto ==> coupon ==> da convertire");
                    Bitmap chk = BitmapFactory.decodeResource(getResources(), R.drawable.prod_btn_convert_to_coupon);
                    String chkB64 = encodeTobase64(chk);

                    html += "<a style=\"margin: 0 auto;\" href=\"" + baseUrl_convertToCoupon + "\">" +
                            "<img src=\"data:image/png;base64," + chkB64 + "\" width=\"80\"></a>";
                }
                else{
                    Utils.log("prodotto ==> coupon ==> convertito");
                    Bitmap chk = BitmapFactory.decodeResource(getResources(), R.drawable.prod_btn_coupon);
                    String chkB64 = encodeTobase64(chk);

                    html += "<a style=\"margin: 0 auto;\" href=\"" + baseUrl_checkin + "\">" +
                            "<img src=\"data:image/png;base64," + chkB64 + "\" width=\"80\"></a>";
                }
            }

            html += "</center></div><br>";
            // The description is inserted as raw HTML, so any markup it holds is rendered.
            html += "<div>" + prodotto.getDescrizione() + "</div>";

            // html page
            String htmlPage = "<html><head>" +
                    "<style type=\"text/css\">body{ color: #fff !important; }</style></head><body>" + html +
                    "</body></html>";

            // With a null base URL, each link must be absolute or carry the placeholder host to be
            // routed.
            webview.loadDataWithBaseURL(null, htmlPage, "text/html", "UTF-8", null);
        }
    }

    /**
     * Turns a drawable bitmap into base64 PNG text for an inline data URI, so the page needs no
     * file or network access for its buttons.
     */
    private String encodeTobase64(Bitmap image){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 has no effect on the output.
        image.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b,Base64.DEFAULT);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is required to implement the listener; attaching to any other context
        // fails immediately.
        if (context instanceof ProductBodyListener) {
            mListener = (ProductBodyListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ProductBodyListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later dialog clicks or coupon links do nothing instead of
        // calling a detached host.
        mListener = null;

        if(audioPlayerView != null){
            try {
                // The player is released here so audio does not keep playing after the fragment
                // leaves its activity.
                audioPlayerView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Callbacks the host must implement: navigation receives the mode code picked in the dialog,
     * and coupon conversion is requested from the convert button.
     */
    public interface ProductBodyListener {

        void onNavigatorRequest(int mode);
        void onCouponRequest();
    }
}
