/*
 * Deletes a Windchill artifact with a SOAP Delete call carrying the local id from the handle,
 * after a fixed one-second sleep. An interrupt during the sleep goes to
 * ConnectorInterruptedException's handler.
 */
package com.selvovo.connector.ptc.windchill.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDeleteArtifactRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDeleteArtifactResponse;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;

import javax.inject.Inject;

public class WindchillDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		try {
			// Fixed one-second pause before the delete call is sent.
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			// Whether the delete still runs after an interrupt depends on whether this handler
			// throws.
			ConnectorInterruptedException.handleInterruptedException(ex);
		}
		WindchillDeleteArtifactRequest request = new WindchillDeleteArtifactRequest(handle
				.getAttribute(WindchillArtifactHandleSchema.LOCAL_ID));
		soapClient.createCall()
				.soapAction("urn:ie-soap:com.ptc.windchill.ws!Delete")
				.execute(WindchillDeleteArtifactResponse.class, request);
	}

}
