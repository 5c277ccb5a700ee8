// Stand-in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger: only the members the app calls.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
