/*
 * Gson-mapped record of one association, holding its cardinality, name and type as plain strings
 * taken from the JSON keys shown.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaTypeAssociation {
    @SerializedName("Cardinality")
    @Nullable
    private String cardinality;

    @SerializedName("Name")
    @Nullable
    private String name;

    @SerializedName("Type")
    @Nullable
    private String type;
}
