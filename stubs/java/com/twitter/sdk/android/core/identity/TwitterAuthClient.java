// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (the Twitter
// sign-in SDK cannot be had here): only the members the app calls. authorize() asks the Twitter
// app for a single sign-on, as Twitter Kit does, with startActivityForResult and request code 140;
// onActivityResult() turns the answer (extra "user_id") into a TwitterSession.
// No OAuth web flow and no Twitter API calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
            return;
        }
        pending = callback;
        Intent intent = new Intent().setComponent(
                new ComponentName("com.twitter.android", "com.twitter.android.SingleSignOnActivity"));
        try {
            activity.startActivityForResult(intent, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            pending = null;
            callback.failure(new TwitterException("The Twitter app is not installed."));
        }
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_id")) {
            callback.success(new Result<>(new TwitterSession(data.getLongExtra("user_id", 0L))));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
