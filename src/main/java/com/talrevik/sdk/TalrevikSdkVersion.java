package com.talrevik.sdk;

/**
 * BUILD is a compile-time constant, so it is inlined into callers. Dependents need recompiling
 * after a change.
 */
public final class TalrevikSdkVersion {
	// Current build revision.
	public static final String BUILD = "1.0.2";
}
