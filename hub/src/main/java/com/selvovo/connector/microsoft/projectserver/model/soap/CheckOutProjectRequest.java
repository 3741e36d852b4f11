/*
 * SOAP body for the Project service's CheckOutProject call. It names the project and the session
 * checking it out, and its elements go in the order projectUid, sessionUid, sessionDescription.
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
@XmlType(name = "", propOrder = { "projectUid", "sessionUid", "sessionDescription" })
@XmlRootElement(name = "CheckOutProject", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class CheckOutProjectRequest extends SoapBody {

    // The SOAPAction value is the service namespace followed by the operation name.
    public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Project/"
            + "CheckOutProject";

    @XmlElement(name = "projectUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
    private String projectUid;

    @XmlElement(name = "sessionUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
    private String sessionUid;

    // Currently always just set to empty-string.
    @XmlElement(name = "sessionDescription", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
    private final static String sessionDescription = "";

    // The arguments come in the order session then project, which is the reverse of the element
    // order. Swapping them at a call site would put each id in the other element.
    public CheckOutProjectRequest(final UUID sessionUid, final UUID projectUid) {
        this.sessionUid = sessionUid.toString();
        this.projectUid = projectUid.toString();
    }

    // JAXB needs this no-argument constructor.
    private CheckOutProjectRequest() {
    }
}
