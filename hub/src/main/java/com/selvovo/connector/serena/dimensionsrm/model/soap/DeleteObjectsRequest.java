/*
 * Session-bound DeleteObjects request naming one class and a StringList of the PUIDs to delete in
 * that class, answered by DeleteObjectsResponse. The no-arg constructor leaves both fields null,
 * and because both are nillable they are sent as nil elements.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DeleteObjects", namespace = "urn:rtmService")
public class DeleteObjectsRequest extends SdrmSessionRequest {

	@XmlElement(name = "sClassName", required = true, nillable = true)
	private String className;

	@XmlElement(name = "aObjectPUIDs", required = true, nillable = true)
	private StringList puids;

	public DeleteObjectsRequest(String className, StringList puids) {
		this.className = className;
		this.puids = puids;
	}

	public DeleteObjectsRequest() {
	}
}
