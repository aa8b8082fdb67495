/*
 * Fills last-minute offer rows with a Picasso-loaded image, an HTML-rendered title and
 * description, a personal indicator and a date label. The inflater is fetched once in the
 * constructor, and getView reuses rows through a ViewHolder kept in each row's tag. The whole bind
 * runs inside a try, so any exception is printed and the row is returned filled as far as it got.
 * getCount treats a null list as empty.
 */
package it.garsadex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.garsadex.R;
import it.garsadex.entities.LastMinute;

import java.util.ArrayList;

public class LastMinuteAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LastMinute> elenco;

	private LayoutInflater inflater;

	public LastMinuteAdapter(Context context, ArrayList<LastMinute> lista) {
		this.mContext = context;
		this.elenco=lista;
		inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any failure while binding is printed and the row is still returned, possibly only partly
		// updated.
		try{
			ViewHolder holder;

			if(convertView == null) {
				convertView = inflater.inflate(R.layout.last_minute_list_item, null, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.personale = (ImageView)convertView.findViewById(R.id.personalIndicator);
			holder.foto = (ImageView)convertView.findViewById (R.id.foto);
			holder.titolo = (TextView)convertView.findViewById(R.id.titolo);
			holder.descrizione = (TextView)convertView.findViewById(R.id.descrizione);
			holder.data = (TextView)convertView.findViewById(R.id.date);

			LastMinute lm = elenco.get(position);
			// A null entry skips all binding for this row.
			if(lm != null) {
				String link = lm.getImage();
				// The text "null" in any letter case counts as no link, as does an empty string.
				if(link != null && !link.equalsIgnoreCase("null") && link.length() > 0) {
					try {
						
						// Picasso shows the placeholder until the image arrives, decodes it as
						// ARGB_4444, and with fit and centerCrop scales it to fill the ImageView,
						// cropping the edges; loading into the same ImageView replaces any earlier
						// request for it.
						Picasso.with(mContext)
							.load(link)
							.placeholder(R.drawable.nautalogoapp_lm)
							.config(Bitmap.Config.ARGB_4444)
							.centerCrop()
							.fit()
							.into(holder.foto);
					} catch (Exception e) {
						e.printStackTrace();
					}				
				} else {
					// a recycled row shows no picture of the item it was bound to before
					Picasso.with(mContext).cancelRequest(holder.foto);
					holder.foto.setImageDrawable(null);
				}
				// Html.fromHtml turns markup in the title and description into styled text instead
				// of showing the tags.
				holder.titolo.setText(Html.fromHtml(lm.getTitolo()));
				holder.descrizione.setText(Html.fromHtml(lm.getDescrizione()));
				// An answer type of 0 hides the personal indicator; any other value shows it.
				if(lm.getAnswerType() == 0) {
					holder.personale.setVisibility(View.GONE);
				} else {
					holder.personale.setVisibility(View.VISIBLE);
				}
				// With both dates the label is "A\nB" on two lines, with one date it is just that
				// date, and with neither it stays empty and the date field is hidden.
				String labelDate = "";
				// sistemo la data
				if(lm.getDateFrom() != null && lm.getDateFrom().length() > 0 && lm.getDateTo() != null && lm.getDateTo().length() > 0) {
					labelDate += lm.getDateFrom() + "\n" + lm.getDateTo();
				}
				else if(lm.getDateFrom() != null && lm.getDateFrom().length() > 0) {
					labelDate += lm.getDateFrom();
				}
				else if(lm.getDateTo() != null && lm.getDateTo().length() > 0) {
					labelDate += lm.getDateTo();
				}
				if(labelDate != null && labelDate.length() > 0) {
					holder.data.setText(labelDate);
					holder.data.setVisibility(View.VISIBLE);
				}
				else {
					holder.data.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView personale;
		ImageView foto;
		TextView titolo;
		TextView descrizione;
		TextView data;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return elenco!=null?elenco.size():0;
	}

}
