/*
 * Session-bound inner request that names a class and an attribute definition, each through a
 * Specifier. It is sent wrapped inside GetAttributeDefInfo and answered by
 * GetAttributeDefInfoResponse.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.Specifier;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetAttributeDefInfoRequest", namespace = "urn:rtmService")
public class GetAttributeDefInfoRequest extends SdrmSessionRequest {

	/**
	 * Each specifier marshals as an element with a Value child taken from Specifier.
	 */
	@XmlElement(name = "classSpecifier")
	private Specifier classSpecifier;

	@XmlElement(name = "attributeDefSpecifier")
	private Specifier attributeDefSpecifier;

	public GetAttributeDefInfoRequest(Specifier classSpecifier, Specifier attributeDefSpecifier) {
		super();
		this.classSpecifier = classSpecifier;
		this.attributeDefSpecifier = attributeDefSpecifier;
	}

	public GetAttributeDefInfoRequest() {
	}

}
