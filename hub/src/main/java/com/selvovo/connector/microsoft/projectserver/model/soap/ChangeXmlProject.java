/*
 * One Proj element, with the project id as its ID attribute and its Assn children in the order
 * they were added.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Proj")
public class ChangeXmlProject {

    public ChangeXmlProject(final UUID projectId) {
        this();
        this.projectId = projectId.toString();
    }

    private ChangeXmlProject() {
    }

    /**
     * Appends in the collection's iteration order and keeps duplicates.
     */
    public void addAssignments(final Collection<ChangeXmlAssignment> collection) {
        this.assignments.addAll(collection);
    }

    @XmlAttribute(name = "ID", required = true)
    private String projectId;

    @XmlElement(name = "Assn")
    private final List<ChangeXmlAssignment> assignments = new ArrayList<ChangeXmlAssignment>();

    /**
     * Returns the live list, so edits change the marshalled output.
     */
    protected List<ChangeXmlAssignment> getAssignments() {
        return assignments;
    }

}
