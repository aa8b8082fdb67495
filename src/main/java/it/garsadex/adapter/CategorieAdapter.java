/*
 * Binds a list of Categoria objects to list rows, each showing one TextView with either the
 * Italian or the English name. getView reuses a recycled row when it gets one, fills the name from
 * the item at that position and tags the view with the category id. getCount reads the size of the
 * public categorie list, so the row count follows whatever that list holds when the list view
 * asks.
 */
package it.garsadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.garsadex.R;
import it.garsadex.entities.Categoria;

import java.util.ArrayList;

public class CategorieAdapter extends BaseAdapter{
	
	private Context mContext;
	public ArrayList<Categoria> categorie;
	private String language;
	
	public CategorieAdapter(Context c,
			ArrayList<Categoria> elenco_categorie,
			String lang) {
		mContext = c;
		this.categorie = elenco_categorie;
		language = lang;
	}
	
	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// Only a new row is inflated; a recycled convertView already holds the layout, and its
		// TextView is simply overwritten.
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.categorie_list_item, null);			
		}
		
		TextView nomecategoria = (TextView) v.findViewById(R.id.nomecategoria);
		
		// Only the exact string "italiano" picks getNome; any other value, null included, falls to
		// getInglese, and calling equals on the literal keeps a null language from throwing.
		if ("italiano".equals(language)) {
			nomecategoria.setText(categorie.get(position).getNome());
		}else{
			nomecategoria.setText(categorie.get(position).getInglese());	
		}
		
		// The tag carries the category id, so code that gets the TextView back can tell which
		// category the row shows.
		nomecategoria.setTag(categorie.get(position).getCat_id());
		
		return v;
		
	}

	/**
	 * Returns the position itself, not the Categoria; the item has to be read from categorie.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return categorie.size();
	}
	
}
