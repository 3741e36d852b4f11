/*
 * Session-bound request for the objects in a collection given by a numeric id, with attrList
 * naming the attributes to return. It is answered by GetObjectsInCollectionResponse.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetObjectsInCollection", namespace = "urn:rtmService")
public class GetObjectsInCollectionRequest extends SdrmSessionRequest {
	/**
	 * A primitive int, so an instance made with the no-arg constructor sends 0 rather than leaving
	 * the element out.
	 */
	@XmlElement(name = "collectionId")
	private int collectionId;

	@XmlElement(name = "aAttrList", nillable = true)
	private StringList attrList;

	public GetObjectsInCollectionRequest(int collectionId, StringList attrList) {
		this.collectionId = collectionId;
		this.attrList = attrList;
	}

	public GetObjectsInCollectionRequest() {
	}
}
