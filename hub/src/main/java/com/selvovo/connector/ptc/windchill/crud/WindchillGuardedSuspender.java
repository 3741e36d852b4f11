/*
 * Polls Windchill after a write until an artifact's update count differs from a known value. Each
 * check fetches the work item with only the thePersistInfo.updateCount property and compares it as
 * text with the old count. GuardedSuspender drives the retries with delays of one and five
 * seconds.
 */
package com.selvovo.connector.ptc.windchill.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFetchRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFetchResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Suspends until the update count for the associated resource has changed
 */
public class WindchillGuardedSuspender {
	private static final List<Duration> DELAYS = ImmutableList.of(Duration.ofSeconds(1), Duration.ofSeconds(5));

	public void suspendUntilUpdateCount(SoapClient soapClient, String id, Long updatecount) {
		// Properties come back as strings, so the old count is compared as text. A null
		// updatecount becomes "null", which a real count never equals, so the first check then
		// already reports a change.
		String updateCountString = String.valueOf(updatecount);
		GuardedSuspender.withDelays(DELAYS).await(() -> {
			WindchillWorkItem workItem = fetchWorkItem(soapClient, id);
			String newUpdateCount = workItem.getPropertiesAsMap().get("thePersistInfo.updateCount");
			// A missing property also counts as changed, since equals(null) is false.
			return !updateCountString.equals(newUpdateCount);
		});

	}

	private WindchillWorkItem fetchWorkItem(SoapClient soapClient, String id) {
		List<String> properties = new ArrayList<String>();
		properties.add("thePersistInfo.updateCount");
		WindchillFetchResponse response = soapClient.createCall().soapAction("urn:ie-soap:com.ptc.windchill.ws!Fetch")
				.execute(WindchillFetchResponse.class, new WindchillFetchRequest(id, properties)).getBody();
		// Zero results or several results both fail here with IllegalStateException, not with a
		// not-found error.
		Preconditions.checkState(response.getWorkItems().size() == 1,
				"Expected exactly one result when retrieving artifact using id %s", id);
		return response.getWorkItems().get(0);
	}
}
