/*
 * JAXB-bound body of a searchTasks SOAP request that carries one set of task search preferences,
 * written as a searchPreferences element in the project-management service namespace and handed to
 * the inherited search flow through getSearchPreferences.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.connector.hp.ppm.model.HpPpmSearchTasksPreferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "searchTasks")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchTasksRequest extends SearchArtifactsRequest {
	@XmlElement(name = "searchPreferences", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private HpPpmSearchTasksPreferences searchPreferences;

	/**
	 * No-argument constructor for JAXB instantiation; searchPreferences stays null here.
	 */
	public SearchTasksRequest() {

	}

	public SearchTasksRequest(HpPpmSearchTasksPreferences searchPreferences) {
		this.searchPreferences = searchPreferences;
	}

	@Override
	public HpPpmSearchTasksPreferences getSearchPreferences() {
		return searchPreferences;
	}
}
