/*
 * Shows a list of Notifica items, each row with a product name, a coupon button, a delete button
 * and either an icon or a checkbox image. The eliminazione flag, set through
 * setEliminazioneEnabled, switches every row between normal mode and selection mode, where the
 * checkbox image follows each item's isChecked state. The two buttons call setInCoupon and
 * removeNotificaBeacon on the hosting MainActivity with the row position, so the adapter needs
 * that activity as its Context.
 */
package it.garsadex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.garsadex.MainActivity;
import it.garsadex.R;
import it.garsadex.entities.Notifica;

import java.util.ArrayList;

public class NotificheAdapter extends BaseAdapter{
	
	private Context mContext;
	public ArrayList<Notifica> elenco_notifiche;
	/**
	 * Starts false, so rows begin in normal mode with the icon shown and the checkbox hidden.
	 */
	private boolean eliminazione =false;
	
	public NotificheAdapter(Context c,
			ArrayList<Notifica> elenco_notifiche) {
		mContext = c;
		this.elenco_notifiche = elenco_notifiche;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The ViewHolder is kept in the row's tag and comes back with a recycled row; its view
		// fields are looked up again on each bind.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.notifiche_list_item, null, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nomeprodotto = (TextView) convertView.findViewById(R.id.nomeprodotto);
		holder.btn_coupon = (Button) convertView.findViewById(R.id.btn_coupon);
		holder.btn_elimina = (Button) convertView.findViewById(R.id.btn_elimina);
		holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
		holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
		
		// Both branches set both images' visibility, since a recycled row may have been drawn in
		// the other mode.
		if (eliminazione) {

			holder.checkBox.setVisibility(View.VISIBLE);
			holder.imageView1.setVisibility(View.GONE);
			
			
			if (elenco_notifiche.get(position).isChecked()) {
					holder.checkBox.setBackgroundResource(R.drawable.chk_checked);
				}else{
					holder.checkBox.setBackgroundResource(R.drawable.chk_unchecked);
				}

		}else{

			holder.checkBox.setVisibility(View.GONE);
			holder.imageView1.setVisibility(View.VISIBLE);

		}

		holder.nomeprodotto.setText(elenco_notifiche.get(position).getNome());
		// The tag holds the product id, not the notification id.
		holder.nomeprodotto.setTag(elenco_notifiche.get(position).getId_prod());

		// Both listeners are replaced on every bind so clicks act on the row's current position;
		// position is final so the anonymous classes can capture it.
		holder.btn_coupon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				((MainActivity)mContext).setInCoupon(position);
			}
		});
		
		holder.btn_elimina.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				((MainActivity)mContext).removeNotificaBeacon(position);
			}
		});


		return convertView;

	}

	/**
	 * Returns the position itself, not the Notifica; callers read the item from elenco_notifiche.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return elenco_notifiche.size();
	}

	/**
	 * Only stores the flag; rows on screen change when they are next bound.
	 */
	public void setEliminazioneEnabled(boolean b) {
		this.eliminazione = b;
	}
	
	
	static class ViewHolder {

		TextView nomeprodotto;
		ImageView checkBox;
		Button btn_elimina;
		Button btn_coupon;
		ImageView imageView1;
		
	}

}
