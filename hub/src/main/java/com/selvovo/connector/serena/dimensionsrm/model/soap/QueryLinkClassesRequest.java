/*
 * Builds the QueryLinkClasses request, sending the session id and a numeric class id set after
 * construction.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryLinkClasses", namespace = "urn:rtmService")
public class QueryLinkClassesRequest extends SdrmSessionRequest {

    @XmlElement(name = "nClassId")
    private int classId;

    /**
     * classId is a primitive int, so if this is never called the request goes out with nClassId 0
     * rather than leaving the element out.
     */
    public void setClassId(int classId) {
        this.classId = classId;
    }
}
