/*
 * Downloads this device's group list from the server and saves into the local Rush database each
 * group that is not already stored. execute posts a Runnable to a Handler bound to the calling
 * thread. When the Runnable runs, it reads the stored uniqueid preference, builds the request URL
 * from Config.SERVER, calls onBeforeStart and sends an asynchronous GET. The JSON response handler
 * walks the groups array and saves each name/code pair that has no matching row. It then reports
 * through the optional GetGroupsHandler: onSuccess after processing, or onError on an HTTP failure
 * or a parsing exception.
 */
package it.garsadex.groups.tasks;

import android.content.Context;
import android.os.Handler;

import co.uk.rushorm.core.RushSearch;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import it.garsadex.commons.Config;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;
import it.garsadex.groups.entities.Group;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task per il recupero via rete dei gruppi
 */

public class GetGroups {

    /**
     * Callback contract: onBeforeStart is called before the request is sent, then one of onSuccess
     * or onError; a null handler simply skips these calls.
     */
    public interface GetGroupsHandler {
        void onBeforeStart();
        void onSuccess();
        void onError();
    }

    // parent
    private Context parent              =   null;

    // callback
    private GetGroupsHandler callback   =   null;

    // shared pref
    private NautaSharedPreferences nsp  =   null;

    /**
     * The preferences wrapper is built here from the context so that execute can later read the
     * uniqueid value.
     */
    public GetGroups(Context context, GetGroupsHandler handler){

        this.parent     =   context;
        this.callback   =   handler;
        nsp             =   new NautaSharedPreferences(parent);
    }

    public void execute(){

        // A Handler created with no arguments binds to the current thread's Looper, so execute
        // must be called from a thread that has one (for example the main thread), or this
        // constructor throws.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                String uniqueid     =   nsp.getPreferences().getString("uniqueid", null);
                String url          =   Config.SERVER + "/appconnect/public/api/groups/uuid/"+uniqueid;

                if( callback != null ){

                    callback.onBeforeStart();
                }

                AsyncHttpClient client = new AsyncHttpClient();
                // No request parameters are sent; the device id travels only in the URL path.
                client.get(url, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        if( response != null ){

                            try{

                                // getJSONArray throws JSONException when the key is missing or is
                                // not an array; that lands in the catch below and is reported as
                                // onError.
                                JSONArray groups  =   response.getJSONArray("groups");
                                if( groups != null && groups.length() > 0 ){

                                    for( int i = 0; i < groups.length(); i++ ){

                                        JSONObject group = groups.getJSONObject(i);
                                        if( group != null ){

                                            String name = group.getString("name");
                                            String code = group.getString("code");

                                            // Duplicates are matched on both name and code, so a
                                            // group with a known name but a new code is saved as a
                                            // separate row.
                                            Group existent_gruppo = new RushSearch().whereEqual("name", name).and().whereEqual("code", code).findSingle(Group.class);
                                            if( existent_gruppo == null ) {

                                                Group gruppo = new Group(name, code);
                                                gruppo.save();
                                                Utils.log("Aggiunto gruppo " + name + " con codice " + code);

                                            } else {

                                                Utils.log("Gruppo " + name + " con codice " + code + " ==> GIA' ESISTENTE");
                                            }
                                        }
                                    }
                                }

                            } catch ( Exception e ){

                                // Groups saved before the failing element stay in the database;
                                // only the rest of the array is skipped.
                                e.printStackTrace();
                                // groups not stored: the sync failed
                                if( callback != null ){

                                    callback.onError();
                                }
                                return;
                            }
                        }

                        // Also reached when the response is null or the array is empty, so
                        // onSuccess can mean that nothing new was saved.
                        if( callback != null ){

                            callback.onSuccess();
                        }
                    }

                    // The library picks one of these three onFailure overloads depending on
                    // whether the error body parsed as an object, an array or plain text; each
                    // ends in onError.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {


                        if( callback != null ){

                            callback.onError();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {


                        if( callback != null ){

                            callback.onError();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        if( callback != null ){

                            callback.onError();
                        }
                    }
                });
            }
        });
    }
}
