/*
 * Creates an artifact in Windchill from a delta. The delta is turned into a work item by
 * WindchillWorkItemBuilder and sent in a SOAP Create call. The local id from the response is
 * stored in a new artifact handle. Before the handle is returned, a fixed one-second delay gives
 * the server time to finish its own asynchronous work on the new item.
 */
package com.selvovo.connector.ptc.windchill.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCreateArtifactRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCreateArtifactResponse;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;

import java.time.Duration;

import javax.inject.Inject;

public class WindchillCreateArtifactOperation extends CreateArtifactOperation {

	/**
	 * Single one-second delay handed to GuardedSuspender after each create.
	 */
	private static final Duration SECONDS_TO_WAIT_FOR_ASYNC_SERVER_SIDE_UPDATES_TO_FINISH = Duration.ofSeconds(1);

	@Inject
	private SoapClient soapClient;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		WindchillCreateArtifactRequest request = new WindchillCreateArtifactRequest(new WindchillWorkItemBuilder(
				conversions, delta).buildForCreate());
		WindchillCreateArtifactResponse response = soapClient.createCall()
				.soapAction("urn:ie-soap:com.ptc.windchill.ws!Create")
				.execute(WindchillCreateArtifactResponse.class, request).getBody();
		ArtifactHandleBuilder builder = newHandleBuilder();
		builder.setAttribute(WindchillArtifactHandleSchema.LOCAL_ID, response.getLocalId());
		// The pause comes after the id is read and before the handle is built, so a caller only
		// gets the handle once the delay has passed.
		waitForAsyncServerSideProcessingToFinishUpdatingArtifact();
		return builder.create();
	}

	/**
	 * Waits a fixed delay so the server can finish processing the newly created artifact before it is used further.
	 * There is no guarantee that all updates have been processed after this wait.
	 */
	private void waitForAsyncServerSideProcessingToFinishUpdatingArtifact() {
		// The guard returns true at once, so the only effect sought here is the configured delay.
		GuardedSuspender.withDelays(ImmutableList.of(SECONDS_TO_WAIT_FOR_ASYNC_SERVER_SIDE_UPDATES_TO_FINISH))
				.await(() -> true);
	}

}
