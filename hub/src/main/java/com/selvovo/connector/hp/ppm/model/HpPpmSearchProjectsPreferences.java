/*
 * Project search preferences that bind the maximum count as maximumProjectsToShow in the pm
 * namespace.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmSearchProjectsPreferences extends HpPpmSearchArtifactsPreferences {

    @XmlElement(name = "maximumProjectsToShow", namespace = "http://mercury.com/ppm/pm/1.0")
    private int maximumProjectsToShow;

    public HpPpmSearchProjectsPreferences() {

    }

    /**
     * The second argument, though named maximumTasksToShow, sets the project maximum that
     * getMaximumArtifactsToShow returns.
     */
    public HpPpmSearchProjectsPreferences(int startSearchPosition, int maximumTasksToShow) {
        this.startSearchPosition = startSearchPosition;
        this.maximumProjectsToShow = maximumTasksToShow;
    }

    @Override
    public int getMaximumArtifactsToShow() {
        return maximumProjectsToShow;
    }
}
