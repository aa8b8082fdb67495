package it.garsadex.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * A simple wrapper of logic that is required to check app version.
 */
public class VerificaVersioneApp extends AsyncTask<String, Void, Integer>
{
    private Activity parentActivity;
    private VerificaVersioneAppProcessing callback;
    private Handler VerifyVerHandler = new Handler();
    private Runnable VerifyVerRunnable;
    private boolean isVVHandlerStarted = false;
    private boolean isVVRunnableCancelled = false;

    /**
     * This interface should be implemented by those classes which want to interact with the result of this AsyncTask.
     */
    public interface VerificaVersioneAppProcessing
    {
        /**
         * The method to invoke when the AsyncTask is in processing step.
         */
        public void onProcessing();

        /**
         * The method to invoke when the AsyncTask was not able to load data in a given amount of time.
         */
        public void onInvalidResponse();

        /**
         * The method that should handle a non-correct procedure result, when the new version must be installed by user.
         */
        public void onUpgradeRequiredResponse();

        /**
         * The method that should handle a correct procedure result.
         */
        public void onValidResponse();
    }

    /**
     * Create a AsyncTask instance.
     * <p>
     *     A registered listener is automatically set for monitoring the activity of tasks instantiated here, and the
     *     creator of this instance should implement method events.
     * </p>
     *
     * @param activity The activity in which this task was called.
     * @param vvar The object which is the responsible to receive notification about the activity of this task.
     */
    public VerificaVersioneApp(Activity activity, VerificaVersioneAppProcessing vvar)
    {
        this.parentActivity = activity;
        this.callback = vvar;

        VerifyVerRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!isVVRunnableCancelled)
                {
                    VerificaVersioneApp.this.callback.onInvalidResponse();
                }
            }
        };
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        if (!isVVHandlerStarted)
        {
            isVVHandlerStarted = true;
            VerifyVerHandler.postDelayed(VerifyVerRunnable, 15000);
        }

        this.callback.onProcessing();
        return 1;
    }

    @Override
    protected void onPostExecute(Integer response)
    {
        if (!isVVRunnableCancelled)
        {
            isVVRunnableCancelled = true;

            if (response == -1)
                this.callback.onInvalidResponse();
            else if (response == 1)
                this.callback.onValidResponse();
            else if (response == 10)
                this.callback.onUpgradeRequiredResponse();
        }
    }
}
