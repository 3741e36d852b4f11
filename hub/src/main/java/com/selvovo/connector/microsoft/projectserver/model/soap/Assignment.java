/*
 * Holds one assignment row in the ProjectDataSet namespace, which links a project, a task and a
 * resource by their UUIDs written as strings. The public constructor gives each row a new random
 * assignment id and leaves both dates unset.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the private fields directly, and propOrder fixes the
 * element order as project, task, resource, assignment, then the two dates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "project", "task", "resource", "assignment", "startDate", "stopDate" })
@XmlRootElement(name = "Assignment", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/")
public class Assignment {
    // Every call creates a new random ASSN_UID, so two objects built from the same three ids still
    // get different assignment ids. A null argument throws NullPointerException at toString.
    public Assignment(final UUID projectId, final UUID taskId, final UUID resourceId) {
        this.assignment = UUID.randomUUID().toString();
        this.project = projectId.toString();
        this.task = taskId.toString();
        this.resource = resourceId.toString();
    }

    @XmlElement(name = "PROJ_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String project;

    @XmlElement(name = "TASK_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String task;

    @XmlElement(name = "RES_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String resource;

    @XmlElement(name = "ASSN_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String assignment;

    // Not required, and JAXB leaves out a null element, so after the public constructor neither
    // date element is written.
    @XmlElement(name = "ASSN_START_DATE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Date startDate;

    @XmlElement(name = "ASSN_STOP_DATE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Date stopDate;

    // JAXB needs this no-argument constructor to create instances when it unmarshals.
    private Assignment() {
    }
}
