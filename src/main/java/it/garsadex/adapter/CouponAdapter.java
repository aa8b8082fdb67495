/*
 * Shows a list of Notifica coupons, each row with its name, a delete button and either an icon or
 * a checkbox image. The eliminazione flag, set through setEliminazioneEnabled, switches every row
 * between normal mode and selection mode, where the checkbox image follows each item's isChecked
 * state. The delete button calls removeCoupon on the hosting MainActivity with the row position,
 * so the adapter needs that activity as its Context.
 */
package it.garsadex.adapter;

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

public class CouponAdapter extends BaseAdapter{

	private Context mContext;
	public ArrayList<Notifica> elenco_coupons;
	/**
	 * Starts false, so rows begin in normal mode with the icon shown and the checkbox hidden.
	 */
	private boolean eliminazione =false;
	
	public CouponAdapter(Context c,
			ArrayList<Notifica> elenco_coupons) {
		mContext = c;
		this.elenco_coupons = elenco_coupons;
	}
	
	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater inflater = 
				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The ViewHolder rides in the row's tag, so a recycled row brings back its own holder; its
		// view fields are still looked up again on each bind below.
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.coupon_list_item, null, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nomeprodotto = (TextView) convertView.findViewById(R.id.nomeprodotto);
		holder.btn_elimina = (Button) convertView.findViewById(R.id.btn_elimina);
		holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
		holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
		
		// Each branch sets the visibility of both images, because a recycled row may have last
		// been drawn in the other mode.
		if (eliminazione) {
			
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.imageView1.setVisibility(View.GONE);
			
			if (elenco_coupons.get(position).isChecked()) {
				holder.checkBox.setBackgroundResource(R.drawable.chk_checked);
			}else{
				holder.checkBox.setBackgroundResource(R.drawable.chk_unchecked);
			}
			
		}else{
			
			holder.checkBox.setVisibility(View.GONE);
			holder.imageView1.setVisibility(View.VISIBLE);
			
		}
		
		holder.nomeprodotto.setText(elenco_coupons.get(position).getNome());
		// The tag holds the notification id of this coupon.
		holder.nomeprodotto.setTag(elenco_coupons.get(position).getIdnotifica());
		
		// A new listener replaces the one left by the row's previous position; position is final
		// so the anonymous class can capture it, and the cast fails with any Context that is not a
		// MainActivity.
		holder.btn_elimina.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				((MainActivity)mContext).removeCoupon(position);
				}
			});
		
		return convertView;
		
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return elenco_coupons.size();
	}
	
	/**
	 * Only stores the flag; rows already on screen change when they are next bound.
	 */
	public void setEliminazioneEnabled(boolean b) {
		this.eliminazione = b;
	}
	
	static class ViewHolder {
		TextView nomeprodotto;
		ImageView checkBox;
		Button btn_elimina;
		ImageView imageView1;
	}
	
}
