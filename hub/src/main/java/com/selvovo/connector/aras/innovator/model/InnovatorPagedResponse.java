/*
 * Adds the OData next-page link to a list response; it stays null when the response carries no
 * @odata.nextLink key.
 */
package com.selvovo.connector.aras.innovator.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorPagedResponse extends InnovatorResponse {

    @SerializedName("@odata.nextLink")
    @Nullable
    private String nextLink;

    @Nullable
    public String getNextLink() {
        return nextLink;
    }
}
