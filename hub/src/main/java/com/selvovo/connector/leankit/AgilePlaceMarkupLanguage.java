/*
 * Declares the AgilePlace-named variant of the shared LeanKit HTML content language and derives a
 * media type from that same name.
 */
package com.selvovo.connector.leankit;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

public class AgilePlaceMarkupLanguage extends LeanKitHtmlLanguage {
    @VisibleForTesting
    static final String MARKUP_NAME = "Planview AgilePlace HTML";

    /**
     * Built from the text/html media type plus MARKUP_NAME, so changing the name also changes this
     * media type.
     */
    public static final MediaType MEDIA_TYPE = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML, MARKUP_NAME);

    public AgilePlaceMarkupLanguage() {
        super(MARKUP_NAME);
    }
}
