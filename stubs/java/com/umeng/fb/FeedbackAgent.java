/*
 * Stand-in for Umeng feedback's FeedbackAgent (com.umeng.fb), which no registry serves. There is
 * no feedback server and no conversation screen: it only logs the request.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        android.util.Log.i("FeedbackAgent", "feedback screen requested");
    }
}
