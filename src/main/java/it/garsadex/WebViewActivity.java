package it.garsadex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Mostra in una WebView la pagina indicata dall'extra "url".
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// i link restano in questa WebView
		webview.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webview.loadUrl(url);
		}
	}

}
