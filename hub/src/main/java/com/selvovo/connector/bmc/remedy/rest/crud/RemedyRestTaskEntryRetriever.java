/*
 * Fetches the single TMS:Task entry for the current artifact with the fields that task retrieval
 * needs. It throws ArtifactNotFoundException when no entry comes back. It holds only the
 * RestClient it is given, and the task retrieval operation creates a new instance for each fetch.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemedyRestTaskEntryRetriever
{

	private static final Logger LOGGER = LoggerFactory.getLogger(RemedyRestTaskEntryRetriever.class);

	private final RestClient restClient;

	public RemedyRestTaskEntryRetriever(RestClient restClient)
	{
		this.restClient = restClient;
	}

	public RemedyRestEntry fetchEntry()
	{
		String url = "/TMS:Task?q='{taskId}'=%22{#ID}%22&fields=values(" +
				"Modified%20Date,Create%20Date,RootRequestFormName,RootRequestName,RootRequestID,InstanceId)";
		// This value fills the {taskId} placeholder in the query.
		String taskId = "1";
		RemedyRestEntry entry = restClient.createGet(url, taskId)
				.execute(RemedyRestResponse.class)
				.getPayload()
				.getSingleEntry();
		if (entry == null)
		{
			throw new ArtifactNotFoundException("Unable to retrieve Task from base form");
		}
		// A mismatch between the root request name and id is only logged at debug level and never
		// stops the retrieval.
		checktRootRequestNameAndId(entry);
		return entry;
	}

	private void checktRootRequestNameAndId(RemedyRestEntry entry)
	{
		String rootRequestName = entry.getAttributeAsStringChecked("RootRequestName");
		String rootRequestID = entry.getAttributeAsStringChecked("RootRequestID");
		if (!rootRequestName.equals(rootRequestID))
		{
			LOGGER.debug("RootRequestName ({}) is not equal to RootRequestID ({}).", rootRequestName, rootRequestID);
		}
	}

}
