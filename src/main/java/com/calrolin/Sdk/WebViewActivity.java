/*
 * Shows a URL in a WebView confined to a box given in a 1136-wide design space and scaled to the
 * real screen. onCreate reads the url and geometry from the launching Intent, turns them into
 * layout margins and stores the box edges in four fields. onTouchEvent uses those fields to finish
 * the activity and notify Unity when a touch lands outside the box. The back key is swallowed, so
 * an outside tap is how this activity closes itself.
 */
package com.calrolin.Sdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class WebViewActivity extends Activity {
    private WebView webView;
    private ImageButton close;
    /**
     * These are box edges in screen pixels, set in onCreate and read by onTouchEvent; each is 0
     * until onCreate sets it.
     */
    int leftsize = 0;
    int rightsize = 0;
    int topsize = 0;
    int bottomsize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the extras that ShowWebView puts; without them bundle is null and the next line
        // throws.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        int x = bundle.getInt("x");
        int y = bundle.getInt("y");
        // z carries the width and w the height, matching the keys ShowWebView writes.
        int width = bundle.getInt("z");
        int height = bundle.getInt("w");


        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Everything is scaled by coe = screenWidth / 1136. For example, 1920 wide gives about
        // 1.69, so x = 100 becomes 169. The height uses the same width-based factor.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        //如果是1136*640
        float coe = (float) screenWidth / 1136.0f;
        //原点
        x *= coe;
        // The compound assignment multiplies in float and truncates back to int, so y = 50 with
        // coe about 1.69 becomes 84.
        y *= coe;
        //webview宽度高度
        width *= coe;
        height *= coe;
        /*
          左侧边距
		 */
        int left = (int) ((float) (screenWidth - width) / 2 + x);
        /*
		   右侧边距
		 */
        int right = (int) ((float) (screenWidth - width) / 2 - x);
        //左侧边距

        leftsize = left;
        //最右侧
        rightsize = leftsize + width;
        /*
          上侧边距
		 */
        int top = (screenHeight - height) / 2 - y;
        /*
         	下侧边距
         */
        int bottom = (screenHeight - height) / 2 + y;
        // The box is centred, then offset: positive x moves it right and positive y moves it up.
        // For example, screenWidth 1136, width 600 and x = 0 give left = right = 268. The four *size
        // fields hold the box edges for hit testing.
        topsize = top;
        //最底层
        bottomsize = topsize + height;


        webView = new WebView(this, null, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        RelativeLayout rl = new RelativeLayout(this, null, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rl.addView(webView);
        // As an ARGB int, 0x02 has alpha 0, so the layout is transparent, and a touch outside the
        // WebView goes unhandled by the views and reaches this activity's onTouchEvent.
        rl.setBackgroundColor(0x02);
        setContentView(rl);
        // Replaces the opening animation with a fade in and out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // With MATCH_PARENT, these margins alone confine the WebView to the box.
        layout.setMargins(leftsize, top, right, bottom);
        webView.setLayoutParams(layout);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        // The wide viewport together with overview mode lays the page out at its viewport width
        // and zooms out to fit the box.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // A transparent WebView background lets transparent parts of the page show what lies
        // behind.
        webView.setBackgroundColor(0);
        webView.requestFocus();
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so it neither finishes this activity nor reaches the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action separates a second finger's ACTION_POINTER_DOWN from ACTION_DOWN, so
        // only the first finger's down is tested.
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case (MotionEvent.ACTION_DOWN):
                // For ACTION_DOWN this index is 0, the first pointer.
                int index = MotionEventCompat.getActionIndex(event);
                float x = MotionEventCompat.getX(event, index);
                float y = MotionEventCompat.getY(event, index);
                // 点击网页区域之外时关闭
                if (x < leftsize || x > rightsize || y < topsize || y > bottomsize) {
                    // Edges count as inside: x equal to leftsize keeps the page open, and x one
                    // pixel less closes it.
                    finish();
                    SDKBridgeActivity.SendMessage("OnWebViewClosed", "");
                    Log.e("webViewActivity", " need close x " + x + " y " + y);
                }


                // This is logged for every down event, inside or outside, before falling through
                // to default.
                Log.e("webViewActivity", "x " + x + " y " + y);

            default:
                break;
        }
        // Every event also goes to the base implementation, whose result is returned.
        return super.onTouchEvent(event);
    }
}
