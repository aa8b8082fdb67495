/*
 * Lets the user pick a city dataset from a spinner and returns its id to the caller. onCreate
 * starts an ActiveDatasets task whose callbacks fill mListComuni and call showDatasetPicker.
 * showDatasetPicker builds the spinner rows: a hidden header at 0, an entry for all cities at 1,
 * then the fetched cities from 2. Choosing any row but the header stores the city name in shared
 * preferences and finishes with RESULT_OK and an idCitta extra, unless that name is already the
 * stored one.
 */
package it.garsadex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.entities.Comune;
import it.garsadex.task.ActiveDatasets;

import java.util.ArrayList;

public class ChooseDatasetActivity extends Activity {

    private String[] mArrayComuni;
    private Spinner mSpinnerCitta;
    /**
     * Fetched cities, in the order shown from spinner row 2; cleared and refilled by each task
     * callback.
     */
    private ArrayList<Comune> mListComuni = new ArrayList<Comune>();
    private ProgressBar mProgressSpinner;
    private NautaSharedPreferences nsp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_dataset);
        nsp = new NautaSharedPreferences(this);
        mSpinnerCitta = (Spinner) findViewById(R.id.spinnerCitta);
        mProgressSpinner = (ProgressBar) findViewById(R.id.progressSpinner);


        mSpinnerCitta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The stored city name, or the default text when nothing has been chosen yet; a
                // match with the picked city makes the selection a no-op.
                String selected = nsp.getPreferences().getString("dataset_selected_position", "Tocca qui per selezionare");

                // La posizione 0 e' l'intestazione nascosta
                if (position != 0) {

                    Comune comune_selezionato;
                    // Row 1 stands for all cities, with id -1. From row 2 the list index is
                    // position minus 2, so row 3 maps to mListComuni.get(1).
                    if (position == 1) {
                        comune_selezionato = new Comune("Tutte", -1);
                    }
                    else {
                        comune_selezionato = mListComuni.get(position - 2);
                    }

                    // Names are compared without regard to case; picking the stored city leaves
                    // the activity open.
                    if (!comune_selezionato.getCitta().equalsIgnoreCase(selected)) {

                        SharedPreferences.Editor editor = nsp.getEditor();
                        editor.putString("dataset_selected_position", comune_selezionato.getCitta());
                        // Also clears the dataset_is_my_position flag, since the choice is now a
                        // named city.
                        editor.putBoolean("dataset_is_my_position", false);
                        editor.commit();

                        Intent returnIntent = new Intent();
                        // The id is sent as a String, so the all-cities entry arrives as "-1".
                        returnIntent.putExtra("idCitta", comune_selezionato.getIdcitta() + "");
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both result callbacks hide the progress bar and rebuild the picker. On an invalid
        // response the list is emptied, so the picker is not built and the spinner keeps no rows.
        ActiveDatasets ad = new ActiveDatasets(new ActiveDatasets.ActiveDatasetsProcessing() {

            @Override
            public void onInvalidResponse() {
                if (mListComuni != null)
                    mListComuni.clear();
                mProgressSpinner.setVisibility(ProgressBar.GONE);
                showDatasetPicker();
            }

            @Override
            public void onValidResponse(ArrayList<Comune> comuni) {
                if (mListComuni != null) {
                    mListComuni.clear();
                    for (Comune c : comuni) {
                        mListComuni.add(c);
                    }
                }
                mProgressSpinner.setVisibility(ProgressBar.GONE);
                showDatasetPicker();
            }

            @Override
            public void onProcessing() {
                // NOT USED

            }
        });

        ad.execute();
    }



    /**
     * Does nothing for an empty list. The adapter wraps mArrayComuni itself, so filling the array
     * after creating the adapter still shows in the rows.
     */
    public void showDatasetPicker() {
        if (mListComuni.size() > 0) {
            mArrayComuni = new String[mListComuni.size() + 2];

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, mArrayComuni) {

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View mView = null;
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        mView = tv;
                    } else {
                        // convertView is passed as null so a recycled zero-height header view is
                        // never reused for a visible row.
                        mView = super.getDropDownView(position, null, parent);
                    }
                    return mView;
                }
            };

            mArrayComuni[0] = getResources().getString(R.string.scegli_dataset);
            mArrayComuni[1] = getResources().getString(R.string.lastminute_choose_city_all);

            for (int i = 0; i < mListComuni.size(); i++) {
                String comune = mListComuni.get(i).getCitta();
                mArrayComuni[i + 2] = comune;
            }
            mSpinnerCitta.setAdapter(adapter);
        }
    }



}
