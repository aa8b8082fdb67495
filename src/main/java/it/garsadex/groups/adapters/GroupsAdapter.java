/*
 * Adapter behind a ListView of groups. The list is held by reference and swapped through
 * updateData, which tells the view to redraw; each row layout is inflated once and then recycled.
 */
package it.garsadex.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.garsadex.R;
import it.garsadex.groups.entities.Group;

import java.util.ArrayList;

/**
 * Elenco dei gruppi: per ogni riga nome e codice del gruppo.
 */
public class GroupsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Group> elenco;

	private LayoutInflater inflater;

	public GroupsAdapter(Context context, ArrayList<Group> lista) {
		this.mContext = context;
		this.elenco = lista;
		// The inflater is looked up once here instead of on every row.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void updateData(ArrayList<Group> lista) {
		// The new list replaces the old one by reference; notifyDataSetChanged makes the ListView
		// call getCount and getView again.
		this.elenco = lista;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent for layout parameters but not attached; a recycled
			// convertView skips inflation and gets new texts below.
			convertView = inflater.inflate(R.layout.group_list_item, parent, false);
		}
		TextView nome = (TextView) convertView.findViewById(R.id.group_name);
		TextView codice = (TextView) convertView.findViewById(R.id.group_code);

		Group group = elenco.get(position);
		nome.setText(group.getName());
		codice.setText(group.getCode());

		return convertView;
	}

	public Object getItem(int position) {
		return elenco.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id, because groups carry no numeric key here.
		return position;
	}

	public int getCount() {
		// A null list counts as empty, so a ListView with no data draws no rows.
		return elenco != null ? elenco.size() : 0;
	}

}
