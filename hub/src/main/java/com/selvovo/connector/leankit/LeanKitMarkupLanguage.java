/*
 * LeanKit-named variant of the shared HTML content language, differing from the AgilePlace one
 * only in its name.
 */
package com.selvovo.connector.leankit;

import com.google.common.annotations.VisibleForTesting;

public class LeanKitMarkupLanguage extends LeanKitHtmlLanguage {
    @VisibleForTesting
    static final String MARKUP_NAME = "LeanKit HTML";

    public LeanKitMarkupLanguage() {
        super(MARKUP_NAME);
    }
}
