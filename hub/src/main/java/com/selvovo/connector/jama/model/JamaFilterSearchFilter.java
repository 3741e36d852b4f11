/*
 * Request body that nests a document-key filter parameter under "parameters", next to what
 * JamaBasicObject holds.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;

public class JamaFilterSearchFilter extends JamaBasicObject {

    @SerializedName("parameters")
    @XmlElement
    private final JamaDocumentKeyFilterParameter parameters;

    public JamaFilterSearchFilter(final JamaDocumentKeyFilterParameter parameters) {
        this.parameters = parameters;
    }

}
