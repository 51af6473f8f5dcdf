/*
 * Stand-in for the Testin crash-reporting SDK's com.testin.agent.TestinAgent (an outside
 * service). Only init, which records what it was given in public fields a test can read, and
 * logs it.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
    /** Values given to the last init call. */
    public static String appKey;
    public static String channel;

    public static void init(Context context, String appKey, String channel) {
        Log.i("TestinAgent", "init: appKey " + appKey + ", channel " + channel);
        TestinAgent.appKey = appKey;
        TestinAgent.channel = channel;
    }
}
