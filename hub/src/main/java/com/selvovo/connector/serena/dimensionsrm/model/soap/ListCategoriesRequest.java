/*
 * Builds the ListCategories SOAP body, which sends the session id and one numeric category id that
 * the caller passes as a string or leaves out.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(namespace = "urn:rtmService", name = "ListCategories")
public class ListCategoriesRequest extends SdrmSessionRequest {
    @XmlElement(name = "categoryId", required = true, nillable = true)
    private final @Nullable Long parentCategoryId;

    public ListCategoriesRequest(@Nullable String parentCategoryId) {
        // A null string gives a null id, which marshals as an xsi:nil categoryId element; a
        // non-numeric string such as "abc" makes Long.parseLong throw NumberFormatException here.
        this.parentCategoryId = parentCategoryId == null ? null : Long.parseLong(parentCategoryId);
    }

    public ListCategoriesRequest() {
        parentCategoryId = null;
    }
}
