/*
 * Holds one unmarshalled row of timephased assignment data from the
 * StatusingTimephasedActualsDataSet namespace. Ids arrive as strings and the day arrives as a
 * Date. The getters turn these into UUIDs and epoch milliseconds when they are called.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AssignmentTimephasedData")
public class AssignmentTimephasedData {

    /**
     * Every element of this row uses this namespace, so the unmarshaller matches an element only
     * if both its name and its namespace agree.
     */
    private static final String NAMESPACE = "http://schemas.microsoft.com/office/project/server/webservices/StatusingTimephasedActualsDataSet/";

    @XmlElement(name = "AssignmentUID", namespace = NAMESPACE)
    private String assignmentUID;

    @XmlElement(name = "ProjectUID", namespace = NAMESPACE)
    private String projectUID;

    @XmlElement(name = "ResourceUID", namespace = NAMESPACE)
    private String resourceUID;

    @XmlElement(name = "TaskUID", namespace = NAMESPACE)
    private String taskUID;

    @XmlElement(name = "TimeByDay", namespace = NAMESPACE)
    private Date timeByDay;

    @XmlElement(name = "AssignmentWork", namespace = NAMESPACE)
    private Long assignmentWork;

    @XmlElement(name = "AssignmentOvertimeWork", namespace = NAMESPACE)
    private Long assignmentOvertimeWork;

    @XmlElement(name = "AssignmentActualWork", namespace = NAMESPACE)
    private Long assignmentActualWork;

    @XmlElement(name = "AssignmentActualOvertimeWork", namespace = NAMESPACE)
    private Long assignmentActualOvertimeWork;

    /**
     * Parses the stored string on every call. It throws IllegalArgumentException for text that is
     * not a UUID and NullPointerException when the element was absent.
     */
    public UUID getAssignmentUID() {
        return UUID.fromString(assignmentUID);
    }

    public UUID getResourceUID() {
        return UUID.fromString(resourceUID);
    }

    /**
     * Returns milliseconds since the epoch. It throws NullPointerException when TimeByDay was
     * absent.
     */
    public long getTimeByDay() {
        return timeByDay.getTime();
    }

    public Long getAssignmentActualWork() {
        return assignmentActualWork;
    }

    /**
     * Returns true only for a present, strictly positive value, so null, 0 and negative values all
     * give false.
     */
    public boolean hasActualWork() {
        return assignmentActualWork != null && assignmentActualWork > 0;
    }
}
