/*
 * Reply to GetObjectsInCollection holding the matching requirements under results. getResults
 * returns the field as it is, so it is null when the reply lacks that element, even though the
 * element is marked required.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetObjectsInCollectionResponse", namespace = "urn:rtmService")
public class GetObjectsInCollectionResponse extends SoapBody {
	@XmlElement(name = "results", required = true)
	private RequirementList results;

	public RequirementList getResults() {
		return results;
	}
}
