/*
 * Shows a web page whose URL and title come from the launching intent's extras, inside the app's
 * location-aware activity frame. A custom WebViewClient hides the WebView behind a preloader
 * layout while each page loads, then swaps them back and refocuses the WebView. JavaScript is
 * enabled, and loads that hit a certificate error are cancelled. The back key walks the WebView's
 * history when it can and otherwise closes the screen. The search key is swallowed.
 */
package ru.drarelor.merchant.view.pages.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;

public class WebBrowserActivity extends ALocationActivity {
	WebView mWebView;
	LinearLayout preLoader;

	@Override
	protected void create() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// With no extras bundle at all, the URL falls back to an empty string.
		final String url = (extras != null) ? extras.getString(Extras.url)
				: "";

		preLoader = (LinearLayout) findViewById(R.id.preLoader);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setMapTrackballToArrowKeys(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {

			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Cancelling the handler stops loading any page whose certificate fails, so such
				// pages are not shown.
				handler.cancel();
			}

			public void onPageStarted(WebView view, String resurl,
					Bitmap favicon) {

				// Every page start, including history navigation, hides the WebView behind the
				// preloader until onPageFinished swaps them back.
				mWebView.setVisibility(View.GONE);
				preLoader.setVisibility(View.VISIBLE);

			}

			public void onPageFinished(WebView view, String url) {
				preLoader.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				// Focus goes back to the WebView so that onKeyDown sees it as focused and can use
				// its history.
				mWebView.requestFocus(View.FOCUS_DOWN);
				super.onPageFinished(view, url);

			}

			public void onLoadResource(WebView view, String resurl) {
			}
		});

		mWebView.loadUrl(url);
	}

	@Override
	protected int getLayout() {
		return R.layout.web_browser;
	}

	@Override
	protected String getTopBarTitle() {
		Bundle extras = getIntent().getExtras();
		// The help string is the title only when the intent carries no extras.
		return (extras != null) ? extras.getString(Extras.title)
				: this.getString(R.string.help);
	}

	@Override
	protected AActivity getActivity() {

		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// Returning true consumes the search key so the default search handling never runs.
			return true;
		case KeyEvent.KEYCODE_BACK:
			// History is walked only while the WebView has focus and has a page to return to.
			// Otherwise the activity finishes, and the key is consumed either way.
			if (mWebView.isFocused() && mWebView.canGoBack())
				mWebView.goBack();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
