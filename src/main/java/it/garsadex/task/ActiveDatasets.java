package it.garsadex.task;

import android.os.AsyncTask;
import android.os.Handler;

import it.garsadex.commons.Config;
import it.garsadex.entities.Comune;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple wrapper of logic that is required to retrieve the active datasets in background.
 */
public class ActiveDatasets extends AsyncTask<String, Void, Boolean>
{
    private ActiveDatasetsProcessing callback;
    private Handler getAllActiveDatasetsHandler = new Handler();
    private Runnable getAllActiveDatasetsRunnable;
    private boolean isGaadHandlerStarted = false;
    private boolean isGaadRunnableCancelled = false;
    private ArrayList<Comune> elenco_comuni = new ArrayList<Comune>();

    /**
     * This interface should be implemented by those classes which want to interact with the result of this AsyncTask.
     */
    public interface ActiveDatasetsProcessing
    {
        /**
         * The method to invoke when the AsyncTask is in processing step.
         */
        public void onProcessing();

        /**
         * The method to invoke when the AsyncTask was not able to load data, or not in a given amount of time.
         */
        public void onInvalidResponse();

        /**
         * The method that should handle a correct procedure result.
         *
         * @param elenco_comuniData The list of results of this AsyncTask.
         */
        public void onValidResponse(ArrayList<Comune> elenco_comuniData);
    }

    /**
     * Create a new instance of this AsyncTask.
     * <p>
     *     A registered listener is automatically set for monitoring the activity of tasks instantiated here, and the
     *     creator of this instance should implement method events.
     *
     * @param adp The object which is the responsible to receive notification about the activity of this task.
     */
    public ActiveDatasets(ActiveDatasetsProcessing adp)
    {
        callback = adp;

        getAllActiveDatasetsRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!isGaadRunnableCancelled)
                {
                    // the answer that comes after the timeout is not reported
                    isGaadRunnableCancelled = true;
                    callback.onInvalidResponse();
                }
            }
        };
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        if (!isGaadHandlerStarted)
        {
            isGaadHandlerStarted = true;
            getAllActiveDatasetsHandler.postDelayed(getAllActiveDatasetsRunnable, 15000);
        }

        this.callback.onProcessing();

        Boolean result;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Config.defaultHttpTimeoutConnection);

        DefaultHttpClient mHttpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(Config.SERVER + "/nautaconnect/public/api/comuni");

        try
        {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = mHttpclient.execute(httppost, responseHandler);
            mHttpclient.getConnectionManager().shutdown();

            JSONObject responseData = new JSONObject(response);
            JSONArray comuni = responseData.getJSONArray("d");

            if (comuni != null && comuni.length() > 0)
            {
                for (int i = 0; i < comuni.length(); i++)
                {
                    JSONObject comune = comuni.getJSONObject(i);

                    String citta = comune.getString("citta");
                    int idcitta = comune.getInt("idcitta");

                    Comune c = new Comune(citta, idcitta);
                    elenco_comuni.add(c);
                }
            }

            result = true;
        } catch (ClientProtocolException e)
        {
            e.printStackTrace();
            result = false;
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

    @Override
    protected void onPostExecute(Boolean response)
    {
        if (!isGaadRunnableCancelled)
        {
            isGaadRunnableCancelled = true;
            if (response)
                callback.onValidResponse(elenco_comuni);
            else
                callback.onInvalidResponse();
        }
    }
}
