/*
 * Immutable configuration object with one flag, autoRetryIgnoredActivity, set once through the
 * constructor.
 */
package com.selvovo.hub.activity;

import com.selvovo.hub.configuration.annotations.Label;

public class ActivitySettings {

    private final boolean autoRetryIgnoredActivity;

    /**
     * Returns fixed display text, marked with the configuration Label annotation.
     */
    @Label
    public String getLabel() {
	return "Activity Settings";
    }

    public boolean isAutoRetryIgnoredActivity() {
	return autoRetryIgnoredActivity;
    }

    public ActivitySettings(boolean autoRetryIgnoredActivity) {
	this.autoRetryIgnoredActivity = autoRetryIgnoredActivity;
    }

}
