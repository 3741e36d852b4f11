/*
 * Reply to GetAttributeDefInfo, unmarshalled from a GetAttributeDefInfoReply root element, that
 * exposes the returned AttributeDefInfo.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDefInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetAttributeDefInfoReply", namespace = "urn:rtmService")
public class GetAttributeDefInfoResponse extends SoapBody {

	@XmlElement(name = "attributeDefInfo")
	AttributeDefInfo attributeDefInfo;

	public AttributeDefInfo getAttributeDefInfo() {
		return attributeDefInfo;
	}

}
