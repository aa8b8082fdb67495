/*
 * Fetches the "last minute" dataset for a position with one HTTP POST off the UI thread and parses
 * its three JSON arrays into three LastMinute lists. onPreExecute signals the start,
 * doInBackground builds the request URL from the params and stored preferences, fills the lists,
 * and reports each parsing step. onPostExecute then hands the lists over or reports that the
 * dataset is not available. The lists are instance state written in doInBackground and read in
 * onPostExecute, so their contents are only delivered when the whole parse succeeded.
 */
package it.garsadex.task;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import it.garsadex.commons.Config;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;
import it.garsadex.entities.LastMinute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple wrapper of logic that is required to retrieve the "last minute" dataset in background.
 */
public class GetDatasetLastminute extends AsyncTask<String, Void, Boolean>
{
    private Activity parentActivity;
    private GetDatasetLastminuteProcessing callback;
    private NautaSharedPreferences nsp;
    /**
     * The three lists are never cleared, so they hold only what one execution of this task parsed;
     * they are passed to onComplete as they are.
     */
    private ArrayList<LastMinute> elenco_eventi = new ArrayList<LastMinute>();
    private ArrayList<LastMinute> elenco_comunicazioni = new ArrayList<LastMinute>();
    private ArrayList<LastMinute> elenco_alert = new ArrayList<LastMinute>();

    /**
     * This interface should be implemented by those classes which want to interact with the result of this AsyncTask.
     */
    public interface GetDatasetLastminuteProcessing
    {
        /**
         * The method to invoke before this task starts.
         */
        public void onBeforeStart();

        /**
         * The method to invoke when the AsyncTask is in processing step.
         *
         * @param step The current dataset retrieving step that this task is executing, in which 1 = "eventi", 2 = "comunicazioni", and 3 = "alert".
         * @param step_name The name of step.
         */
        public void onProcessingStep(int step, String step_name);

        /**
         * The method that should handle a correct procedure result.
         *
         * @param elenco_eventi List of results.
         * @param elenco_comunicazioni List of results.
         * @param elenco_alert List of results.
         */
        public void onComplete(ArrayList<LastMinute> elenco_eventi, ArrayList<LastMinute> elenco_comunicazioni, ArrayList<LastMinute> elenco_alert);

        /**
         * The method to invoke when remote dataset is not available.
         */
        public void onDatasetNotAvailable();
    }

    /**
     * Create a AsyncTask instance.
     * <p>
     *     A registered listener is automatically set for monitoring the activity of tasks instantiated here, and the
     *     creator of this instance should implement method events.
     * </p>
     *
     * @param activity The activity in which this task was called.
     * @param gdlp The object which is the responsible to receive notification about the activity of this task.
     */
    public GetDatasetLastminute(Activity activity, GetDatasetLastminuteProcessing gdlp)
    {
        this.parentActivity = activity;
        this.callback = gdlp;
        // Preferences are read later in doInBackground for the device id and the language.
        nsp = new NautaSharedPreferences(this.parentActivity);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        callback.onBeforeStart();
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Params must hold at least latitude and longitude; index 2 is an optional idc value and
        // index 3 an optional store id. These reads sit outside the try block.
        String lat = params[0];
        String lng = params[1];
        String idc = null;
        if (params.length > 2)
        {
            idc = params[2];
        }
        String store = null;
        if (params.length > 3)
        {
            store = params[3];
        }


        // The OS segment of the URL is "A", or "XA" when debug mode is active.
        String OS = "A";
        if (Config.isDebugModeActive)
        {
            OS = "XA";
        }

        String uniqueid;
        String language;

        // A missing uniqueid stays null, and string concatenation then puts the literal text
        // "null" into the URL path.
        uniqueid = nsp.getPreferences().getString("uniqueid", null);
        language = nsp.getPreferences().getString("language", "italiano");

        // Any stored language other than italiano (case-insensitive) is sent as english:
        // "Italiano" becomes "italiano", "deutsch" becomes "english".
        if (language.equalsIgnoreCase("italiano"))
            language = "italiano";
        else
            language = "english";

        HttpClient httpclient = new DefaultHttpClient();
        // Path segments come in key/value pairs. uuid, lat and lng are inserted without encoding,
        // while the OS version and the manufacturer are Uri-encoded. The path ends with a slash so
        // the optional segments can be appended directly.
        String address = Config.SERVER + "/nautaconnect/public/api/responder/uuid/" + uniqueid + "/lat/" + lat + "/lng/" + lng + "/lingua/" + language + "/os/" + OS + "/osv/" + Uri.encode(Build.VERSION.RELEASE) + "/det/" + Uri.encode(Build.MANUFACTURER) + "/type/eventi/";

        // The store segment is added only for a non-empty value, trimmed before encoding. The idc
        // segment is added whenever idc is not null, so an empty idc leaves the address ending in
        // "idc/".
        if (store != null && store.length() > 0)
        {
            address += "idmag/" + Uri.encode(store.trim()) + "/";
        }

        if (idc != null)
        {
            address += "idc/" + Uri.encode(idc);
        }


        Utils.log(address);
        HttpPost httppost = new HttpPost(address);

        Boolean result;

        try
        {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws HttpResponseException, an IOException, for status codes
            // of 300 and above, so such replies end in the IOException branch. The connection
            // manager is only shut down on this success path.
            String response = httpclient.execute(httppost, responseHandler);
            httpclient.getConnectionManager().shutdown();

            JSONObject responseData = new JSONObject(response);

            // A missing "e" key throws JSONException, giving false; only the text "true" in any
            // letter case leads to parsing.
            String exists = responseData.getString("e");

            if (exists != null && !exists.isEmpty() && exists.equalsIgnoreCase("true"))
            {
                // Step callbacks are called from the background thread, not the UI thread, and the
                // step name is always empty.
                callback.onProcessingStep(1, "");

                // getJSONArray throws when "d", "c" or "al" is missing. The whole result then
                // becomes false, and items already parsed are not delivered.
                JSONArray last_minute_result = responseData.getJSONArray("d");
                if (last_minute_result.length() > 0)
                {
                    for (int i = 0; i < last_minute_result.length(); i++)
                    {
                        JSONObject last_minute_single = last_minute_result.getJSONObject(i);
                        // The current millisecond field (0–999) is the fallback id, so items
                        // without an id get ids that can repeat within a list.
                        Calendar c = Calendar.getInstance();
                        int milliseconds = c.get(Calendar.MILLISECOND);

                        int id = getSanitizedInt(last_minute_single, "id", milliseconds);
                        String titolo = getSanitizedString(last_minute_single, "titolo", "");
                        String image = getSanitizedString(last_minute_single, "img", "");
                        String descrizione = getSanitizedString(last_minute_single, "descrizione", "");
                        String dateFrom = getSanitizedString(last_minute_single, "dateFrom", "");
                        String dateTo = getSanitizedString(last_minute_single, "dateTo", "");
                        // answerType falls back to 0 when absent, empty or not an integer.
                        int answerType = getSanitizedInt(last_minute_single, "answerType", 0);

                        LastMinute lm = new LastMinute(id, titolo, image, descrizione, dateFrom, dateTo, answerType);
                        elenco_eventi.add(lm);
                    }
                }

                callback.onProcessingStep(2, "");
                // Same parsing as the events array, filling the comunicazioni list.
                JSONArray comunicazioni_result = responseData.getJSONArray("c");

                if (comunicazioni_result.length() > 0)
                {
                    for (int i = 0; i < comunicazioni_result.length(); i++)
                    {
                        JSONObject last_minute_single = comunicazioni_result.getJSONObject(i);

                        Calendar c = Calendar.getInstance();
                        int milliseconds = c.get(Calendar.MILLISECOND);

                        int id = getSanitizedInt(last_minute_single, "id", milliseconds);
                        String titolo = getSanitizedString(last_minute_single, "titolo", "");
                        String image = getSanitizedString(last_minute_single, "img", "");
                        String descrizione = getSanitizedString(last_minute_single, "descrizione", "");
                        String dateFrom = getSanitizedString(last_minute_single, "dateFrom", "");
                        String dateTo = getSanitizedString(last_minute_single, "dateTo", "");
                        int answerType = getSanitizedInt(last_minute_single, "answerType", 0);

                        LastMinute lm = new LastMinute(id, titolo, image, descrizione, dateFrom, dateTo, answerType);
                        elenco_comunicazioni.add(lm);
                    }
                }

                callback.onProcessingStep(3, "");
                // Same parsing again, filling the alert list.
                JSONArray alert_result = responseData.getJSONArray("al");

                if (alert_result.length() > 0)
                {
                    for (int i = 0; i < alert_result.length(); i++)
                    {
                        JSONObject last_minute_single = alert_result.getJSONObject(i);

                        Calendar c = Calendar.getInstance();
                        int milliseconds = c.get(Calendar.MILLISECOND);

                        int id = getSanitizedInt(last_minute_single, "id", milliseconds);
                        String titolo = getSanitizedString(last_minute_single, "titolo", "");
                        String image = getSanitizedString(last_minute_single, "img", "");
                        String descrizione = getSanitizedString(last_minute_single, "descrizione", "");
                        String dateFrom = getSanitizedString(last_minute_single, "dateFrom", "");
                        String dateTo = getSanitizedString(last_minute_single, "dateTo", "");
                        int answerType = getSanitizedInt(last_minute_single, "answerType", 0);

                        LastMinute lm = new LastMinute(id, titolo, image, descrizione, dateFrom, dateTo, answerType);
                        elenco_alert.add(lm);
                    }
                }

                result = true;
            }
            else
            {
                result = false;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            result = false;
        } catch (JSONException e)
        {
            e.printStackTrace();
            result = false;
        } catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Returns _default when the key is missing or JSON null (isNull covers both), or when the
     * value is an empty string. Otherwise it returns getString's value, which turns numbers into
     * text; any exception also leaves the default.
     */
    private String getSanitizedString(JSONObject object, String key, String _default)
    {
        String s = _default;

        try
        {
            if (!object.isNull(key) && object.getString(key) != null && !object.getString(key).isEmpty())
            {
                s = object.getString(key);
            }
        }
        catch (Exception e) {e.printStackTrace();}

        return s;
    }

    /**
     * A missing key makes getString throw, which is caught and keeps _default. getInt accepts
     * numbers and numeric strings, so "42" gives 42, while "abc" throws and keeps the default.
     * Empty strings keep the default without trying to parse.
     */
    private int getSanitizedInt(JSONObject object, String key, int _default)
    {
        int s = _default;

        try
        {
            if (object.getString(key) != null && !object.getString(key).isEmpty())
            {
                s = object.getInt(key);
            }
        }
        catch (Exception e) {e.printStackTrace();}

        return s;
    }

    @Override
    protected void onPostExecute(Boolean response)
    {
        // doInBackground assigns result on every path, including each catch, so unboxing here sees
        // true or false.
        if (response)
        {
            callback.onComplete(elenco_eventi, elenco_comunicazioni, elenco_alert);
        }
        else
        {
            callback.onDatasetNotAvailable();
        }
    }
}
