/*
 * Session-bound GetUsers request in the admin namespace, with no fields beyond those
 * SdrmSessionRequest carries.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "urn:rtmAdminService", name = "GetUsers")
public class GetUsersRequest extends SdrmSessionRequest {
}
