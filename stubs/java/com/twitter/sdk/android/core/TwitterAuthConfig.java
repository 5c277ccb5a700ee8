// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig: only the members the app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** Request code of the authorisation activity, as in Twitter Kit. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    public final String consumerKey;
    public final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
