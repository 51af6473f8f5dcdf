/*
 * Stand-in for NiftyNotification's com.gitonway.lee.niftynotification.lib.NiftyNotificationView
 * (the library is served by no registry). A small working replacement without animation: show()
 * inflates the given layout, puts the text on its first TextView (depth-first), applies the
 * configured colours, height, lines and gravity, adds it on top of the activity's content and
 * removes it after the configured display time.
 */
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NiftyNotificationView {
    private final Activity activity;
    private final CharSequence text;
    private final int layoutResId;
    private final Configuration cfg;

    private NiftyNotificationView(Activity activity, CharSequence text, int layoutResId, Configuration cfg) {
        this.activity = activity;
        this.text = text;
        this.layoutResId = layoutResId;
        this.cfg = cfg;
    }

    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effect,
                                              int layoutResId, Configuration cfg) {
        // The effect argument is dropped here, unlike the library, which uses it to choose how the
        // banner enters and leaves the screen.
        return new NiftyNotificationView(activity, text, layoutResId, cfg);
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        });
    }

    private void showNow() {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View banner = LayoutInflater.from(activity).inflate(layoutResId, content, false);
        float density = activity.getResources().getDisplayMetrics().density;
        banner.setBackgroundColor(Color.parseColor(cfg.backgroundColor));
        TextView textView = find(banner, TextView.class);
        if (textView != null) {
            int padding = (int) (cfg.textPadding * density);
            textView.setText(text);
            textView.setTextColor(Color.parseColor(cfg.textColor));
            textView.setMaxLines(cfg.textLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(cfg.textGravity);
            textView.setPadding(padding, padding, padding, padding);
        }
        ImageView icon = find(banner, ImageView.class);
        if (icon != null) {
            icon.setBackgroundColor(Color.parseColor(cfg.iconBackgroundColor));
        }
        content.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (cfg.viewHeight * density), Gravity.TOP));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(banner);
            }
        }, cfg.displayDuration);
    }

    /** The first view of the given type, depth-first. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
