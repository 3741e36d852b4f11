/*
 * Marks the QueryClassesEx request, whose body carries only the session id inherited from
 * SdrmSessionRequest.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryClassesEx", namespace = "urn:rtmService")
public class QueryClassesExRequest extends SdrmSessionRequest {

}
