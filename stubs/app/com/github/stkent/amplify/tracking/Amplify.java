/*
 * Replacement for com.github.stkent.amplify.tracking.Amplify, which no registry serves: the app-wide
 * instance keeps the feedback address and whether the default prompt rules apply. The app shows no
 * rating prompt anywhere, so nothing here asks the user.
 */
package com.github.stkent.amplify.tracking;

import android.app.Application;

public final class Amplify {

    private static Amplify sharedInstance;

    private final Application application;
    private String feedbackEmailAddress;
    private boolean defaultRulesApplied;

    private Amplify(Application application) {
        this.application = application;
    }

    public static synchronized Amplify initSharedInstance(Application application) {
        if (sharedInstance == null || sharedInstance.application != application) {
            sharedInstance = new Amplify(application);
        }
        return sharedInstance;
    }

    public Amplify setFeedbackEmailAddress(String feedbackEmailAddress) {
        this.feedbackEmailAddress = feedbackEmailAddress;
        return this;
    }

    public Amplify applyAllDefaultRules() {
        defaultRulesApplied = true;
        return this;
    }
}
