/*
 * Body of a searchTimeSheets SOAP request whose only content is a searchCriteriaBean element in
 * the time-management namespace, built from one resource id.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.HpPpmSearchTimeSheetsSearchCriteria;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "searchTimeSheets")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchTimeSheetsRequest extends SoapBody {

	@XmlElement(name = "searchCriteriaBean", namespace = "http://mercury.com/ppm/tm/service/1.0")
	private HpPpmSearchTimeSheetsSearchCriteria searchCriteria;

	public SearchTimeSheetsRequest() {

	}

	/**
	 * Wraps the resource id in new search criteria; the id is passed on unchecked, so a null id
	 * reaches HpPpmSearchTimeSheetsSearchCriteria as null.
	 */
	public SearchTimeSheetsRequest(Long resourceId) {
		searchCriteria = new HpPpmSearchTimeSheetsSearchCriteria(resourceId);
	}

}
