/*
 * Shows the rules full screen without a title bar. Both window calls come before setContentView,
 * because a window feature must be requested before content is added. The text view and button are
 * found by id name through ResourceUtil, and closing only finishes this activity, returning to the
 * tab.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrevik.common.utils.ResourceUtil;

/**
 * Shows a gift event's rules, the "direction" extra, with a close button. Opened from the gift
 * centre's tabs.
 */
public class ActionDirectionActivity extends Activity {
	private TextView textDirection;
	private Button close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.layout("talrevik_action_direction"));

		textDirection = (TextView) findViewById(ResourceUtil.id("text_direction"));
		// A missing extra gives null, which leaves the text view empty.
		textDirection.setText(getIntent().getStringExtra("direction"));
		close = (Button) findViewById(ResourceUtil.id("btn_close"));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
