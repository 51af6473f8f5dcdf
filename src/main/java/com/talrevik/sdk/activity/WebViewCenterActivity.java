/*
 * Shows one web page with a title. onCreate reads the "title", "loadURL" and "postView" extras,
 * enables JavaScript and posts the body to the URL. The close button goes through onClose, which
 * subclasses override to report first and then call super.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talrevik.common.utils.ResourceUtil;

/**
 * A titled web page inside the SDK (the order list, started by OrderListWebViewTask): the
 * "postView" extra is posted to the "loadURL" extra and the page's links stay in the WebView.
 * The close button finishes it; the back key is swallowed.
 */
public class WebViewCenterActivity extends Activity {
	private TextView title;
	private WebView webView;
	private Button close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_webviewcenteractivity"));

		title = (TextView) findViewById(ResourceUtil.id("webview_title"));
		title.setText(getIntent().getStringExtra("title"));
		close = (Button) findViewById(ResourceUtil.id("btn_close"));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});

		webView = (WebView) findViewById(ResourceUtil.id("webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, followed links load in this WebView instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		String postView = getIntent().getStringExtra("postView");
		// A missing "postView" still sends a POST, with an empty body; text is turned into bytes
		// with the platform default charset, UTF-8 on Android.
		webView.postUrl(getIntent().getStringExtra("loadURL"), postView == null ? new byte[0] : postView.getBytes());
	}

	/**
	 * Runs when the close button is clicked.
	 */
	protected void onClose() {
		// Overrides must call super, or the screen stays open.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed; the close button is the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true marks the key handled, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
