/*
 * Reply to CreateObjectEx, unmarshalled from a CreateObjectExResult element. Its result is the
 * created requirement as a RequirementOut, carrying the class name and PUID that the link request
 * factories read.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CreateObjectExResult", namespace = "urn:rtmService")
public class CreateObjectExResponse extends SoapBody {
	@XmlElement(name = "result", required = true)
	private RequirementOut result;

	public RequirementOut getResult() {
		return result;
	}
}
