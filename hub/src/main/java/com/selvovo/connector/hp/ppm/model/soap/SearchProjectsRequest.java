/*
 * Body of a searchProjects SOAP call that carries project search preferences and exposes them
 * through the base class getter, so it can be used wherever a SearchArtifactsRequest is expected.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.connector.hp.ppm.model.HpPpmSearchProjectsPreferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "searchProjects")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchProjectsRequest extends SearchArtifactsRequest {
	@XmlElement(name = "searchPreferences", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private HpPpmSearchProjectsPreferences searchPreferences;

	public SearchProjectsRequest() {
	}

	public SearchProjectsRequest(HpPpmSearchProjectsPreferences searchPreferences) {
		this.searchPreferences = searchPreferences;
	}

	/**
	 * Returns the bound preferences, or null if none were set.
	 */
	@Override
	public HpPpmSearchProjectsPreferences getSearchPreferences() {
		return searchPreferences;
	}

}
