/*
 * Reads the "docEditView" flag from a tracker type properties response and treats a missing flag
 * as false.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3TrackerTypePropertiesResponse {

    @SerializedName("docEditView")
    @Nullable
    private Boolean isDocumentViewSupported;

    public boolean getIsDocumentViewSupported() {
        // Boxed Boolean: an absent or null "docEditView" gives false rather than a
        // NullPointerException from unboxing.
        return isDocumentViewSupported != null ? isDocumentViewSupported : false;
    }
}
