/*
 * Shows a list of last-minute offers in a ListView and opens a detail screen for the one the user
 * taps. The host fills it through setItems, which copies the items into the same list the adapter
 * was built on, so a refresh only needs notifyDataSetChanged. Items set before the view exists are
 * shown once onCreateView creates the adapter.
 */
package it.garsadex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.garsadex.LastMinuteDetailActivity;
import it.garsadex.R;
import it.garsadex.adapter.LastMinuteAdapter;
import it.garsadex.commons.Utils;
import it.garsadex.entities.LastMinute;

import java.util.ArrayList;

/**
 * Fragment con l'elenco dei last minute.
 */
public class LastMinuteFragment extends Fragment {

	/**
	 * The same list object for the fragment's whole life: the adapter reads it directly, so it is
	 * refilled in place and never replaced.
	 */
	private ArrayList<LastMinute> elenco = new ArrayList<LastMinute>();

	private LastMinuteAdapter adapter;

	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.log("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.log("onCreateView");
		View v = inflater.inflate(R.layout.fragment_eventi, null);
		list = (ListView) v.findViewById(R.id.list_lastminute);
		adapter = new LastMinuteAdapter(getActivity(), elenco);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long l) {
				LastMinute item = elenco.get(pos);
				Intent detail = new Intent(getActivity(),
						LastMinuteDetailActivity.class);
				// Title, description and image reach the detail activity under the extra keys
				// titolo, desc and immagine.
				detail.putExtra("titolo", item.getTitolo());
				detail.putExtra("desc", item.getDescrizione());
				detail.putExtra("immagine", item.getImage());
				startActivity(detail);
			}
		});
		adapter.notifyDataSetChanged();
		return v;
	}

	public void setItems(ArrayList<LastMinute> items) {
		Utils.log("setItems");
		// Clearing first makes each call a replacement rather than an append; an empty argument
		// empties the list.
		elenco.clear();
		elenco.addAll(items);
		refreshListView();
	}

	public void refreshListView() {
		Utils.log("refreshListView");
		Utils.log((adapter != null) ? "adapter != null" : "adapter == null");
		Utils.log((list != null) ? "list != null" : "list == null");
		Utils.log((elenco != null) ? "elenco != null" : "elenco == null");
		
		// Before onCreateView the adapter and list are null, so nothing is notified here; the data
		// is shown once the adapter is created.
		if (adapter != null && list != null && elenco != null) {
			adapter.notifyDataSetChanged();
			Utils.log("notifyDataSetChanged");
		}

	}

}
