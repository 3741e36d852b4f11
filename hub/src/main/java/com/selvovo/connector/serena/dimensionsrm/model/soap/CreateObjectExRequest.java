/*
 * Session-bound CreateObjectEx request whose anObject element carries the requirement to create,
 * answered by CreateObjectExResponse. The requirement is supplied after construction through
 * setAnObject, and the element is marked required.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.Requirement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CreateObjectEx", namespace = "urn:rtmService")
public class CreateObjectExRequest extends SdrmSessionRequest {
	@XmlElement(name = "anObject", required = true)
	private Requirement object;

	public void setAnObject(Requirement object) {
		this.object = object;
	}
}
