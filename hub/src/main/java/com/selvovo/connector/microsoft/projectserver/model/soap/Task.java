/*
 * JAXB model of one task row in the project dataset, read by field access and written with its
 * elements in the listed order. Callers build it from project and task ids, then set the name,
 * parent and manual flag before marshalling. JAXB uses the private no-argument constructor when
 * reading.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Task", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/")
@XmlType(propOrder = { "projUid", "taskUid", "parentUid", "taskName", "taskLockdownByManager", "manual" })
@XmlAccessorType(
                 value = XmlAccessType.FIELD)
public class Task {

    @XmlElement(name = "PROJ_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String projUid;
    @XmlElement(name = "TASK_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String taskUid;
    @XmlElement(name = "TASK_PARENT_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private String parentUid;
    @XmlElement(name = "TASK_NAME", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private String taskName;
    // Primitive, so it is always written, unlike the nullable fields below, which JAXB leaves out
    // while they are null.
    @XmlElement(name = "TASK_LOCKDOWN_BY_MANAGER", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/",
                required = true)
    private boolean taskLockdownByManager;
    @XmlElement(name = "TASK_IS_MANUAL", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Boolean manual;

    // Ids are stored as given and not checked here; a malformed task id fails only later, in
    // getTaskUid.
    public Task(String projUid, String taskUid) {
        this.projUid = projUid;
        this.taskUid = taskUid;
        taskLockdownByManager = false;
    }

    private Task() {
    }

    public void setName(String taskName) {
        this.taskName = taskName;
    }

    public void setManual(Boolean manual) {
        this.manual = manual;
    }

    // Parses the stored string on each call and throws IllegalArgumentException if it is not in
    // UUID form.
    public UUID getTaskUid() {
        return UUID.fromString(taskUid);
    }

    public void setParentId(String parentId) {
        parentUid = parentId;
    }
}
