/*
 * Unmarshals a SearchTasksResponse element into its taskId values and exposes them as the generic
 * ids of the inherited search response.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SearchTasksResponse", namespace = "http://mercury.com/ppm/pm/service/1.0")
public class SearchTasksResponse extends SearchArtifactsResponse {
	@XmlElement(name = "taskId", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private List<Long> taskIds;

	@Override
	public List<Long> getIds() {
		// Returns the field as-is, with no copy and no null guard.
		return taskIds;
	}
}
