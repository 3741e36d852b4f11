/*
 * A Jama project that adds a folder flag and an organization, which may be null, to
 * JamaBasicObject.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class JamaProject extends JamaBasicObject {

    @SerializedName("isFolder")
    @XmlElement
    private boolean isFolder;

    @XmlElement
    private JamaBasicObject organization;

    public boolean isFolder() {
        return isFolder;
    }

    @Nullable
    public JamaBasicObject getOrganization() {
        return organization;
    }
}
