/*
 * Base for search preferences: it binds the start position shared by all searches and leaves the
 * maximum result count to subclasses, which bind it under their own element name.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class HpPpmSearchArtifactsPreferences {

    @XmlElement(name = "startSearchPosition", namespace = "http://mercury.com/ppm/pm/1.0")
    protected int startSearchPosition;

    public int getStartSearchPosition() {
        return startSearchPosition;
    }

    public abstract int getMaximumArtifactsToShow();

    public void setStartSearchPosition(int startSearchPosition) {
        this.startSearchPosition = startSearchPosition;
    }
}
