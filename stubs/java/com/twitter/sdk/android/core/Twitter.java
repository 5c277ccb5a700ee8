// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (the Twitter sign-in SDK cannot be
// had here): only the members the app calls. Keeps the configuration handed over at app start.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
