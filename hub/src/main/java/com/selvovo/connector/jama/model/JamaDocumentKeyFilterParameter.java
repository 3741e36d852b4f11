/*
 * Filter parameter that matches items by document key. The field and type are fixed as
 * "documentKey" and "string", and only the value, a formatted id, comes from the constructor.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;

public class JamaDocumentKeyFilterParameter {

    @SerializedName("field")
    @XmlElement
    private final String field = "documentKey";

    @SerializedName("type")
    @XmlElement
    private final String type = "string";

    @SerializedName("paramValues")
    @XmlElement
    private final String paramValues;

    public JamaDocumentKeyFilterParameter(final String formattedId) {
        this.paramValues = formattedId;
    }

}
