/*
 * Root Changes element of the change XML, holding Proj children. They are filled through
 * addProject and read back inside the package through getProjects.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "projects" })
@XmlRootElement(name = "Changes")
public class ChangeXml {

    public ChangeXml() {
    }

    public void addProject(final ChangeXmlProject project) {
        projects.add(project);
    }

    @XmlElement(name = "Proj")
    private final List<ChangeXmlProject> projects = new ArrayList<ChangeXmlProject>();

    // Returns the live list rather than a copy, so any edit to it changes what gets marshalled.
    protected List<ChangeXmlProject> getProjects() {
        return projects;
    }
}
