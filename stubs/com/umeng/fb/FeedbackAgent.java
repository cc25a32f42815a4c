// Stand-in for the Umeng feedback service: only logs what it is asked.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        Log.d(TAG, "sync");
    }

    public void startFeedbackActivity() {
        Log.d(TAG, "startFeedbackActivity");
    }
}
