/*
 * Resolves resource ids by name and type in the package of SDKUtils' appContext, so the layouts,
 * ids, drawables, strings and animations must exist in the host app under exactly those names.
 * getIdentifier returns 0 for a name it does not find.
 */
package com.talrevik.common.utils;

import android.content.Context;

import com.talrevik.sdk.api.wrapper.SDKUtils;

import java.util.Locale;

/**
 * Looks resources up by name in the game's package, so the SDK needs no R class of its own.
 */
public class ResourceUtil {

    private static int getIdentifier(String name, String type) {
        // appContext is read on every call, so it must be set before any lookup.
        Context context = SDKUtils.getInstance().appContext;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int id(String name) {
        return getIdentifier(name, "id");
    }

    public static int drawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public static String string(String name) {
        return getString(SDKUtils.getInstance().appContext, name);
    }

    public static int animLeft() {
        return getIdentifier("talrevik_anim_left", "anim");
    }

    public static int animRight() {
        return getIdentifier("talrevik_anim_right", "anim");
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // A missing string name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }

    /**
     * Language and country, e.g. "en-US".
     */
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
