/*
 * A Jama release with a nullable active flag, mapped for both Gson and JAXB.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class JamaReleaseObject extends JamaBasicObject {

    @SerializedName("active")
    @XmlElement
    private Boolean active;

    @Nullable
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public boolean isDeletedRelease() {
        // Only an explicit false counts as deleted. A release whose flag is null or true is
        // treated as live.
        return active != null && !active.booleanValue();
    }

}
