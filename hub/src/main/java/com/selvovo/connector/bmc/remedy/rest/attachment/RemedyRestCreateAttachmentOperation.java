/*
 * Entry point for creating an attachment through the REST API, annotated with ConditionalOperation
 * on RemedyUseRestApi. Each call builds a new creation handler and lets it post the work info
 * entry. The handler gets the injected client, service, schema-scope state provider and
 * conversions, plus the content source and the attachment's guessed media type as a string.
 */
package com.selvovo.connector.bmc.remedy.rest.attachment;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;

import java.io.IOException;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactService service;

	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	@Inject
	private Conversions conversions;

	@Override
	protected void createAttachment(ArtifactHandle aParentEntity, Attachment aAttachment, ContentSource aSource)
			throws IOException {

		// One handler per attachment, since the handler holds the parent and the content source.
		RemedyRestAttachmentCreationHandler handler = new RemedyRestAttachmentCreationHandler(restClient,
				aParentEntity, service, artifactSchemaScopeStateProvider, conversions, aSource, guessMediaType(
						aAttachment).toString());
		handler.createAttachment(aAttachment);
	}
}
