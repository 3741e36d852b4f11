/*
 * Reads the SearchProjectsResponse SOAP body and offers its projectIds as the generic id list of a
 * search response.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SearchProjectsResponse", namespace = "http://mercury.com/ppm/pm/service/1.0")
public class SearchProjectsResponse extends SearchArtifactsResponse {
	@XmlElement(name = "projectIds", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private List<Long> projectIds;

	/**
	 * Null when no projectIds element came back.
	 */
	@Override
	public List<Long> getIds() {
		return projectIds;
	}
}
