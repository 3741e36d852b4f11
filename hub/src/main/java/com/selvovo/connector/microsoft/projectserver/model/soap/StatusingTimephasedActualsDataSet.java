/*
 * Maps the Statusing service's timephased actuals dataset for JAXB. It holds a list of assignment
 * timephased data entries, which unmarshalling fills through the field itself, and hands them out
 * only as copies.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class represents the StatusingTimephasedActualsDataSet element of the Statusing web service.
 */
@XmlRootElement(name = "StatusingTimephasedActualsDataSet",
        namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingTimephasedActualsDataSet/")
@XmlType(propOrder = { "timephasedData" })
@XmlAccessorType(XmlAccessType.FIELD)
class StatusingTimephasedActualsDataSet {
    @XmlElement(name = "AssignmentTimephasedData",
            namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingTimephasedActualsDataSet/",
            required = false)
    private final List<AssignmentTimephasedData> timephasedData = new ArrayList<AssignmentTimephasedData>();

    // Returns an immutable snapshot, so later changes to the backing list don't show in it and
    // callers can't add to it. Guava's copy throws NullPointerException on null elements.
    public List<AssignmentTimephasedData> getTimephasedData() {
        return ImmutableList.copyOf(timephasedData);
    }
}
