/*
 * Shows one or more products whose ids arrive in the intent extras "elenco_prodotti",
 * "elenco_notifiche" or "elenco_coupon", checked in that order. loadContents builds productsToShow
 * from the database, sets up the previous/next paging, then renders the product at
 * currentShowingProductIndex. A video or web product gets a single web view; any other type gets
 * an image gallery plus a body view. sourceIsProductTable, shared by every loader and callback,
 * tells whether a product's key is a product id or a notification id. The gallery and body views
 * call back here to open images full screen, to request navigation (gated by the location
 * permission and returned as the activity result), or to turn the product into a coupon and reload
 * in coupon mode.
 */
package it.garsadex.products;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import it.garsadex.R;
import it.garsadex.commons.Utils;
import it.garsadex.entities.Immagine;
import it.garsadex.entities.Notifica;
import it.garsadex.entities.Prodotto;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the listener interfaces of the gallery and body views so that user actions in them
 * come back to this activity, which owns the product list and the current index.
 */
public class ProductActivity extends FragmentActivity
    implements ProductImagesGalleryFragment.ProductImagesGalleryListener, ProductBodyFragment.ProductBodyListener  {

    // request codes
    private static final int REQUEST_CODE_PERMISSION        =   703;

    // shared preferences
    private SharedPreferences settings              =       null;

    /**
     * Obtained in loadObjectsAndSettings; the coupon dialog fetches it again if it is still null.
     */
    private DatabaseHelper db                    =       null;
    private ImageView image_prev		=		null;
    private ImageView image_next		=		null;
    private TextView pagination         =   null;
    private FrameLayout productWeb      =   null;
    private FrameLayout imageGallery    =   null;
    private FrameLayout productBody     =   null;
    /**
     * Equals the size of productsToShow as of the last loadProductsNavigation call; the next arrow
     * uses it as the upper bound for the index.
     */
    private int productPagesCount       =   0;

    // fragment manager
    private FragmentManager fragmentManager                                     =   null;
    /**
     * Each loader creates a fresh instance and replaces the container's content, so these fields
     * always point to the latest views shown.
     */
    private ProductImagesGalleryFragment productImagesGalleryFragment           =   null;
    private ProductBodyFragment productBodyFragment                             =   null;
    private ProductWebFragment productWebFragment                               =   null;

    // user settings
    private boolean userIsNonVedente        =       false;
    /**
     * These flags are read from preferences before the products are loaded and decide the ability
     * filter: the non-vedente flag takes priority when both are set.
     */
    private boolean userIsNonUdente         =       false;

    // prodotti da visualizzare
    private ArrayList<Prodotto> productsToShow  =   new ArrayList<>();

    // indice del prodotto correntemente mostrato
    private int currentShowingProductIndex  =   -1;

    // fonte dei dati completi
    private boolean sourceIsProductTable                =   true;

    // richiesta di navigazione da effettuare dopo aver concesso al fermessi
    private int travelModeRequested                     =   -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView, otherwise the window
        // throws; requesting it also makes getActionBar non-null, so it can be hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.activity_product);

        // imposto l'azione per l'immagine 'indietro'
        ImageView image_view_indietro	=	(ImageView)findViewById(R.id.image_indietro);
        // The back image and the back label both just finish the activity, without setting a
        // result.
        image_view_indietro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        // imposto l'azione per la scritta 'indietro'
        TextView text_view_indietro		=	(TextView)findViewById(R.id.scritta_indietro);
        text_view_indietro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        pagination = (TextView) findViewById(R.id.pagination);
        image_prev = (ImageView) findViewById(R.id.image_prev);
        image_next = (ImageView) findViewById(R.id.image_next);
        productWeb = (FrameLayout) findViewById(R.id.productWeb);
        imageGallery   =   (FrameLayout) findViewById(R.id.imageGallery);
        productBody    =   (FrameLayout) findViewById(R.id.productBody);

        // Every view reference above must be assigned first, because the loaders write to
        // pagination and to the three containers.
        loadContents();
	}

    /**
     * Carica i contenuti
     */
    private void loadContents(){

        // The order matters: settings and db must exist before loadProducts filters and queries,
        // the list must be built before navigation counts its pages, and the template needs the
        // index that loadProducts sets.
        loadObjectsAndSettings();
        loadProducts();
        loadProductsNavigation();
        loadProductTemplate();
    }

    /**
     * Identifica quale template utilizzare
     */
    private void loadProductTemplate(){

        // The size check also keeps get() away from the initial index of -1, which is only
        // replaced once at least one product is loaded.
        if( productsToShow != null && productsToShow.size() > 0 ){

            Prodotto p  =   productsToShow.get(currentShowingProductIndex);
            if( p != null ){

                String tipo =   p.getTipoprodotto();

                // All three containers are hidden first so that paging from a web product to a
                // gallery product (or back) leaves no stale container visible.
                productWeb.setVisibility(View.GONE);
                imageGallery.setVisibility(View.GONE);
                productBody.setVisibility(View.GONE);

                // The match ignores case, so "Video" or "WEB" also select the web layout.
                if( tipo.equalsIgnoreCase("video") || tipo.equalsIgnoreCase("web")  ) {

                    productWeb.setVisibility(View.VISIBLE);
                    loadProductWeb();

                } else if( tipo.equalsIgnoreCase("audio") ) {

                    // The audio branch sets up the same gallery-plus-body layout as the default
                    // branch.
                    imageGallery.setVisibility(View.VISIBLE);
                    productBody.setVisibility(View.VISIBLE);

                    loadImagesGallery();
                    loadProductBody();

                } else {

                    imageGallery.setVisibility(View.VISIBLE);
                    productBody.setVisibility(View.VISIBLE);

                    loadImagesGallery();
                    loadProductBody();
                }

                // Called on every render, including each page change, so every product viewed is
                // recorded as a separate screen.
                trackUsage();
            }
        }
    }

    /**
     * Init dati iniziali
     */
    private void loadObjectsAndSettings(){

        // Uses the same private preferences file name for the accessibility flags read below.
        settings                =   getSharedPreferences("nauta_prefs", MODE_PRIVATE);
        userIsNonVedente        =   settings.getBoolean("nonvedente", false);
        userIsNonUdente         =   settings.getBoolean("nonudente", false);

        db                      =   DatabaseHelper.getDBHelper();

        fragmentManager         =   getSupportFragmentManager();
    }

    /**
     * Estraggo i prodotti da visualizzare a partire dagli id di prodotti, notifiche o coupon
     */
    private void loadProducts(){

        Intent intent               =   getIntent();
        // Only the first non-null extra is used: product ids win over notification ids, which win
        // over coupon ids.
        ArrayList<Integer> ids_prodotti             =   intent.getIntegerArrayListExtra("elenco_prodotti");
        ArrayList<Integer> ids_notifiche            =   intent.getIntegerArrayListExtra("elenco_notifiche");
        ArrayList<Integer> ids_coupon               =   intent.getIntegerArrayListExtra("elenco_coupon");

        if( productsToShow != null ){

            // The list is emptied because loadContents can run again (after a coupon conversion)
            // on the same activity instance.
            productsToShow.clear();
        }

        // filtro per user ability
        int user_ability    =   1;
        // Ability codes passed to the product query: non-vedente gives 1, non-udente gives 2, any
        // other user gives 3. For example, with both flags true the result is 1.
        if( userIsNonVedente ){

            user_ability    =   1;

        } else if( userIsNonUdente ){

            user_ability    =   2;

        } else {

            user_ability    =   3;
        }

        if( ids_prodotti != null ) {

            Utils.log("loading products...");
            // With product ids, each product's key is its product id, used for images, body and
            // the navigation result.
            sourceIsProductTable = true;

            if( db != null ) {

                // The query's returned list replaces productsToShow instead of being added to it.
                productsToShow = db.selectFromProdottoByIdsAndAbility(ids_prodotti, user_ability);
            }

        } else if( ids_notifiche != null ) {

            Utils.log("loading products from notifications...");
            // From here on, products are built from notification rows and keyed by their
            // notification id, so later image and body lookups use the notification tables.
            sourceIsProductTable    =   false;

            for( int i = 0; i < ids_notifiche.size(); i++ ){

                Notifica n = db.selectFromNotificaById(ids_notifiche.get(i));
                // Ids whose notification no longer exists are skipped, so the page count can be
                // smaller than the number of ids passed.
                if( n == null ) continue; // notifica non piu' presente
                Prodotto p  =   new Prodotto(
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

                // imposto l'id notifica dedicato
                p.setIdnotifica(n.getIdnotifica());

                // Each product keeps its notification id so that the gallery, the body and the
                // navigation result can find the source row again.
                productsToShow.add(p);
            }
        } else if( ids_coupon != null ){

            Utils.log("loading products from coupons...");
            sourceIsProductTable    =   false;

            for( int i = 0; i < ids_coupon.size(); i++ ){

                // Coupons are read as Notifica rows; each one found becomes a product the same way
                // as in the notification branch.
                Notifica n = db.selectFromCouponById(ids_coupon.get(i));
                if( n != null ) {

                    Utils.log("adding product");
                    Prodotto p = new Prodotto(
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

                    // imposto l'id notifica dedicato
                    p.setIdnotifica(n.getIdnotifica());

                    productsToShow.add(p);

                } else {

                    // A missing coupon is only logged; the remaining ids are still processed.
                    Utils.log("no notification found with coupon");
                }
            }
        }

        // imposto indice di prodotto con chui iniziare
        if( productsToShow != null && productsToShow.size() > 0 ){

            // Every successful load restarts from the first product; with an empty list the index
            // keeps its previous value, which the size checks elsewhere keep from being used.
            currentShowingProductIndex  =   0;
        }
    }

    /**
     * Inizializzo il numero di pagine dei prodotti
     */
    private void loadProductsNavigation(){

        // A null list counts as zero pages.
        if( productsToShow != null ){

            productPagesCount   =   productsToShow.size();
        } else {

            productPagesCount   =   0;
        }

        // imposto il contatore di pagine prodotti
        pagination.setText("pag. "+1+"/"+productPagesCount);

        // freccia precedente
        image_prev.setOnClickListener(new View.OnClickListener() {

            // The listeners are set again on each loadContents call; setOnClickListener replaces
            // the earlier one, so a single handler stays active.
            @Override
            public void onClick(View arg0) {

                // Decrement first, then check: at index 0 the value becomes -1, fails the check
                // and is reset to 0, so nothing is reloaded on the first page.
                currentShowingProductIndex --;
                if( currentShowingProductIndex >= 0 ) {

                    pagination.setText("pag. " + ( currentShowingProductIndex + 1 ) + "/" + productPagesCount);
                    loadProductTemplate();

                } else {

                    currentShowingProductIndex  =   0;
                }
            }
        });

        // freccia successiva
        image_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // With 3 pages, pressing next at index 2 gives 3, which is not below 3, so the
                // index goes back to 2 and the page stays.
                currentShowingProductIndex ++;
                if( currentShowingProductIndex < productPagesCount ) {

                    pagination.setText("pag. " + ( currentShowingProductIndex + 1 ) + "/" + productPagesCount);
                    loadProductTemplate();

                } else {

                    currentShowingProductIndex  =   productPagesCount - 1;
                }
            }
        });

        // With 0 or 1 product, the page counter and both arrows are hidden, since there is nothing
        // to page through.
        if( productPagesCount < 2 ){

            pagination.setVisibility(View.GONE);
            image_prev.setVisibility(View.GONE);
            image_next.setVisibility(View.GONE);
        }
    }

    /**
     * Imposto il fragment per video e link wb
     */
    private void loadProductWeb(){

        // Only the product id is given to the web view; this layout does not depend on
        // sourceIsProductTable.
        if( fragmentManager != null && productsToShow != null && productsToShow.size() > 0 ){

            Prodotto p  =   productsToShow.get(currentShowingProductIndex);
            if( p != null ){

                // instance fragment
                productWebFragment = ProductWebFragment.newInstance(p.getId_prod());

                // begin the transaction
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // replace the container and commit transaction
                fragmentTransaction.replace(R.id.productWeb, productWebFragment);
                // commit schedules the replacement on the fragment manager instead of running it
                // right away.
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Imposto la gallery immagini
     */
    private void loadImagesGallery(){

        // The gallery is built even when no product or image is found, in which case it gets an
        // empty URL list.
        if( fragmentManager != null ){

            ArrayList<String> imagesUrls   =   new ArrayList<String>();

            if( productsToShow != null && productsToShow.size() > 0 ) {

                Prodotto p = productsToShow.get(currentShowingProductIndex);
                if( p != null ){

                    ArrayList<Immagine> immagini   =   null;
                    // The image source follows the product key: product images by product id, or
                    // notification images by notification id.
                    if( sourceIsProductTable ){

                        immagini = db.selectAllFromImmagineForProdIdByte(p.getId_prod());
                        if (immagini != null) {

                            for (Immagine immagine : immagini) {

                                imagesUrls.add(immagine.getLink());
                            }
                        }

                    } else {

                        immagini = db.selectAllFromImmagineNotificaForNotificaId(p.getIdnotifica());
                        if (immagini != null) {

                            for (Immagine immagine : immagini) {

                                imagesUrls.add(immagine.getLink());
                            }
                        }
                    }
                }
            }

            // instance fragment
            productImagesGalleryFragment = ProductImagesGalleryFragment.newInstance(imagesUrls);

            // begin the transaction
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // replace the container and commit transaction
            fragmentTransaction.replace(R.id.imageGallery, productImagesGalleryFragment);
            // Replacing the container removes the previous product's gallery when paging.
            fragmentTransaction.commit();
        }
    }

    /**
     * Impoizio il body del prodotto
     */
    private void loadProductBody(){

        if( fragmentManager != null && productsToShow != null && productsToShow.size() > 0 ){

            Prodotto p  =   productsToShow.get(currentShowingProductIndex);
            if( p != null ){

                // The boolean tells the body view which kind of id it receives: true for a product
                // id, false for a notification id.
                if( sourceIsProductTable ){

                    // instance product fragment
                    productBodyFragment = ProductBodyFragment.newInstance(p.getId_prod(), true);

                } else {

                    // instance product fragment
                    productBodyFragment = ProductBodyFragment.newInstance(p.getIdnotifica(), false);
                }

                // begin the transaction
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // replace the container and commit transaction
                fragmentTransaction.replace(R.id.productBody, productBodyFragment);
                // Like the other loaders, this replaces whatever body was shown for the previous
                // product.
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Required to implement
     */
    @Override
    public void onGalleryReady() {

    }

    /**
     * Apertura immagine full screen
     * @param position: indice della posizione dell'immagine da aprire nella gallery
     */
    @Override
    public void onImageZoomRequired(int position) {

        // The URL list is rebuilt from the database with the same source rule as
        // loadImagesGallery, instead of being read from the gallery view.
        ArrayList<String> imagesUrls   =   new ArrayList<String>();

        if( productsToShow != null && productsToShow.size() > 0 ) {

            Prodotto p = productsToShow.get(currentShowingProductIndex);
            if( p != null ){

                ArrayList<Immagine> immagini   =   null;
                if( sourceIsProductTable ){

                    immagini = db.selectAllFromImmagineForProdIdByte(p.getId_prod());

                } else {

                    immagini = db.selectAllFromImmagineNotificaForNotificaId(p.getIdnotifica());
                }

                if (immagini != null) {

                    for (Immagine immagine : immagini) {

                        imagesUrls.add(immagine.getLink());
                    }
                }
            }
        }

        // The full screen gallery opens only when at least one image URL was found; otherwise the
        // tap does nothing.
        if( imagesUrls != null && imagesUrls.size() > 0 ) {

            // opening a full screen gallery pager activity
            Intent intent = new Intent(this, GalleryFullScreenActivity.class);
            Bundle bundle = new Bundle();
            // The key must match the extra that GalleryFullScreenActivity reads in onCreate.
            bundle.putStringArrayList("imagesUrls", imagesUrls);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Dispatch dell'evento di request. Si occupa di verificare i permessi prima di restituire info
     * @param travelMode
     */
    @Override
    public void onNavigatorRequest(int travelMode) {

        // check runtime permission
        if( !Utils.awaitCheckPermission(ProductActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_PERMISSION) ){

            // If the permission helper returns false, the request is handled right away; otherwise
            // the travel mode is kept for onRequestPermissionsResult, which dispatches it once
            // location is granted.
            dispatchNavigatorRequest(travelMode);

        } else {

            travelModeRequested =   travelMode;
            Toast.makeText(this, "Checking geolocation permission..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click su scritta coupon
     */
    @Override
    public void onCouponRequest() {

        // The index check blocks the coupon flow before any product has been selected.
        if( productsToShow != null && productsToShow.size() > 0 && currentShowingProductIndex != -1 ){

            // Declared final so that the positive button's listener, which runs later, can use it.
            final Prodotto prodotto     =   productsToShow.get(currentShowingProductIndex);

            // prenotazione il prodotto come coupon
            AlertDialog.Builder builder =   new AlertDialog.Builder(ProductActivity.this);
            // The dialog cannot be cancelled, so it closes only through one of its two buttons.
            builder.setTitle(R.string.title_convert_to_coupon)
                    .setMessage(getResources().getString(R.string.message_convert_to_coupon))
                    .setCancelable(false)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        // Declining does nothing; the product stays as shown.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        // Converts the current product into a coupon notification (creating the
                        // row if needed), marks it as a coupon, then reloads the whole screen in
                        // coupon mode with that single id.
                        public void onClick(DialogInterface dialog, int id) {

                            // inizializzo db se necessario
                            if( db == null ){

                                // The helper is fetched again if it is still null, since the
                                // listener can run after the activity's fields were set up.
                                db  =   DatabaseHelper.getDBHelper();
                            }

                            // Holds the id that the coupon reload looks up below, whether the row
                            // is new or already existed.
                            int idnotifica      =   0;
                            Notifica n          =   null;

                            // verifico se il prodotto è già stato convertito in coupon
                            Notifica exists =   db.selectFromNotificaByProdottoConvertedInCoupon(prodotto);
                            // A new notification row is created only when this product has not
                            // already been converted; otherwise the existing row is reused, so no
                            // duplicates are made.
                            if( exists == null ) {

                                // calcolo il next id, quello che prenderà la notifica alla creazione della generazione del prodotto
                                idnotifica          =   db.getNextIndexNotifica();
                                // The id is read before storeNotifica, and the coupon reload later
                                // searches by it, so it must equal the id the stored row receives.
                                Utils.log("prodotto ==> coupon ==> idnotifica (next) ==> " + idnotifica);

                                // genered notifica e setto in coupon
                                n = new Notifica(
                                        idnotifica,
                                        prodotto.getAdvertising_interval(),
                                        "",
                                        "",
                                        prodotto.getDescrizione(),
                                        prodotto.getId_dataset(),
                                        prodotto.getId_prod(),
                                        prodotto.getLat(),
                                        prodotto.getLink_ecomm(),
                                        prodotto.getLng(),
                                        prodotto.getNome(),
                                        prodotto.getTelefono(),
                                        "default",
                                        prodotto.getCoupon(),
                                        prodotto.getIdmagento(),
                                        prodotto.getAttivita(),
                                        0,
                                        "",
                                        DateFormat.getDateTimeInstance().format(new Date()),
                                        null,
                                        null,
                                        null,
                                        prodotto.getCheckinLink(),
                                        null);

                                // The new notification is stamped with the current date and time
                                // formatted for the device locale.
                                db.storeNotifica(n);
                                Utils.log("prodotto ==> coupon ==> idnotifica (next) ==> " + idnotifica + " ==> salvato");

                            } else {

                                // recupero row notifica e setto in coupon
                                n               =   db.selectFromNotificaForProductId(prodotto.getId_prod());
                                // The row is fetched again by product id rather than taken from
                                // the existence check, and its id becomes the coupon id to reload.
                                idnotifica      =   n.getIdnotifica();
                                Utils.log("prodotto ==> coupon ==> idnotifica ==> " + idnotifica + " ==> esistente");
                            }

                            // setto in coupon
                            db.setInCoupon(n);
                            Utils.log("prodotto ==> coupon ==> next_id ==> " + idnotifica + " ==> salvato ==> impostato come coupon");

                            // recupero i coupon e mi faccio dare il prodotto da visualizzare
                            ArrayList<Integer> ids_coupon       =   new ArrayList<Integer>();
                            // A single id means that after the reload the screen shows only the
                            // converted product, with paging hidden.
                            ids_coupon.add(idnotifica);

                            // recupero il prodotto dai coupon
                            getIntent().putIntegerArrayListExtra("elenco_prodotti", null);
                            // The product and notification extras are cleared because loadProducts
                            // checks them before the coupon extra; left set, the reload would show
                            // the original list again. The changed intent also stays with the
                            // activity, so loadContents afterwards takes the coupon branch.
                            getIntent().putIntegerArrayListExtra("elenco_notifiche", null);
                            getIntent().putIntegerArrayListExtra("elenco_coupon", ids_coupon);

                            // inform coupon saved
                            Utils.simpleAlertDialog(ProductActivity.this, getResources().getString(R.string.message_got_coupon));

                            // carico i contenuti
                            loadContents();
                        }
                    });
            // The dialog uses the activity context, so it is shown over this screen.
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Tracha l'attività di analisi utent dentro la schermata del prodotto
     */
    private void trackUsage() {

        // Analytics errors are caught and printed so that tracking never stops the product from
        // rendering.
        try {

            if (productsToShow != null && productsToShow.size() > 0) {

                Prodotto p = productsToShow.get(currentShowingProductIndex);
                if (p != null) {

                    Analytics.with(this).screen("Prodotto", p.getNome(), new Properties().
                                    putValue("idm", p.getIdmagento()).
                                    putValue("idp", p.getId_prod())
                    );
                }
            }

        } catch (Exception e) {

            // The failure is only printed; the screen is not recorded for this render.
            e.printStackTrace();
        }
    }

    /**
     * Invio dellle info di mappa ed eventuale abbandono della view
     * @param travelMode
     */
    private void dispatchNavigatorRequest(int travelMode){

        // verifico se i dati sono validi o eseguo un alert
        if( productsToShow != null && productsToShow.size() > 0 ) {

            // The current index is expected to point into the list, as set by loadProducts and
            // kept in range by the paging arrows.
            Prodotto p  =   productsToShow.get(currentShowingProductIndex);
            if( p != null ) {

                // return
                Intent returnIntent = new Intent();
                // The caller gets the travel mode back unchanged, along with the key of the
                // product to navigate to.
                returnIntent.putExtra("travel_mode", travelMode);

                // "prod_id" holds either a product id or a notification id; the "notifica" flag (0
                // or 1) tells the caller which one it is.
                if( sourceIsProductTable ){

                    returnIntent.putExtra("prod_id", p.getId_prod());
                    returnIntent.putExtra("notifica", 0);

                } else {

                    returnIntent.putExtra("prod_id", p.getIdnotifica());
                    returnIntent.putExtra("notifica", 1);
                }

                // The result must be set before finish so that it reaches the activity that
                // started this one for a result.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

                // Returning here skips the alert below, which is only shown when there is no
                // product to navigate to.
                return;
            }
        }

        // alert view
        Utils.simpleAlertDialog(
                ProductActivity.this,
                getResources().getString(R.string.navigazione),
                getResources().getString(R.string.impossibilecalcolareilpercorso2)
        );
    }

    /**
     * Intercetto la concessione all'uso del modulo gps per la navigazione intorno al prodotto
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass still receives the result, so fragment-level handling works as usual.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for the navigation request code are handled; the arrays are checked so that
        // the loop below has entries to match.
        if( requestCode == REQUEST_CODE_PERMISSION && permissions != null && permissions.length > 0 ) {

            boolean locationAccessGranted   =   false;

            for( int i = 0; i < permissions.length; i++ ){

                // The permission and result arrays are read in pairs at the same index; fine
                // location granted anywhere in the list is enough.
                if( permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED ){

                    locationAccessGranted   =   true;
                }
            }

            // if accepted, dispatch the navigator request
            if( locationAccessGranted ){

                // Uses the travel mode saved in onNavigatorRequest; if none was saved, the initial
                // -1 is sent.
                dispatchNavigatorRequest(travelModeRequested);

            } else {

                // tell the user why permission is required
                Toast.makeText(this, "Unable to use geolocation! Please chek your app permissions!", Toast.LENGTH_LONG).show();
            }
        }

    }
}
