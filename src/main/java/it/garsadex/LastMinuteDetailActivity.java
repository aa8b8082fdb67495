package it.garsadex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Dettaglio di un last minute: titolo e descrizione (HTML) e immagine dagli extra "titolo", "desc"
 * e "immagine".
 */
public class LastMinuteDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_minute_detail);

		String titolo = getIntent().getStringExtra("titolo");
		String desc = getIntent().getStringExtra("desc");
		String immagine = getIntent().getStringExtra("immagine");

		TextView tv_titolo = (TextView) findViewById(R.id.lm_detail_titolo);
		TextView tv_desc = (TextView) findViewById(R.id.lm_detail_desc);
		ImageView iv_immagine = (ImageView) findViewById(R.id.lm_detail_immagine);

		if (titolo != null) {
			tv_titolo.setText(Html.fromHtml(titolo));
		}
		if (desc != null) {
			tv_desc.setText(Html.fromHtml(desc));
		}
		// come nell'elenco, un link nullo, vuoto o "null" vuol dire nessuna immagine
		if (immagine != null && !immagine.equalsIgnoreCase("null") && immagine.length() > 0) {
			Picasso.with(this).load(immagine).into(iv_immagine);
		} else {
			iv_immagine.setVisibility(View.GONE);
		}
	}

}
