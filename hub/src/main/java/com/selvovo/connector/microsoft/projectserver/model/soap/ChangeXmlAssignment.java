/*
 * One Assn element that names an assignment and its resource in ID and ResID attributes. It holds
 * PeriodChange children in the order they were added.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Assn")
public class ChangeXmlAssignment {

    /**
     * Both ids become required attributes, and a null id throws NullPointerException.
     */
    public ChangeXmlAssignment(final UUID assignmentId, final UUID resourceId) {
        this();
        this.assignmentId = assignmentId.toString();
        this.resourceId = resourceId.toString();
    }

    private ChangeXmlAssignment() {
    }

    @XmlAttribute(name = "ID", required = true)
    private String assignmentId;

    @XmlAttribute(name = "ResID", required = true)
    private String resourceId;

    @XmlElement(name = "PeriodChange")
    private final List<ChangeXmlPeriodChange> periodChanges = new ArrayList<ChangeXmlPeriodChange>();

    public void addPeriodChange(final ChangeXmlPeriodChange periodChange) {
        periodChanges.add(periodChange);
    }

    /**
     * Returns the live list, so callers share the same period changes that this element marshals.
     */
    protected List<ChangeXmlPeriodChange> getPeriodChanges() {
        return periodChanges;
    }
}
