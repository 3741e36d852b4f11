/*
 * SOAP body that asks the QueueSystem service to cancel one job, sending the job's UUID as the
 * text of jobUID.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "jobUid" })
@XmlRootElement(name = "CancelJobSimple", namespace = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/")
public class CancelJobSimpleRequest extends SoapBody {

    // The SOAPAction value is the service namespace followed by the operation name.
    public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/"
            + "CancelJobSimple";

    public CancelJobSimpleRequest(final UUID jobUid) {
        this.jobUid = jobUid.toString();
    }

    @XmlElement(name = "jobUID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/", required = true)
    private String jobUid;

    // JAXB needs this no-argument constructor.
    private CancelJobSimpleRequest() {
    }
}
