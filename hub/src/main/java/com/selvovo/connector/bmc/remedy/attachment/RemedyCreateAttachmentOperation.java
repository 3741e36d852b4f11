/*
 * Uploads attachment content to Remedy over SOAP. The content stream is read fully and
 * Base64-encoded. The result is passed, with the attachment and parent handle, to a new creation
 * handler built from the injected SOAP client and artifact service.
 */
package com.selvovo.connector.bmc.remedy.attachment;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * This operation is selected only when RemedyUseSoapApi is satisfied, and that condition returns
 * false for every entity.
 */
@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactService service;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource contentSource)
			throws IOException {
		RemedyAttachmentCreationHandler creationHandler = new RemedyAttachmentCreationHandler(soapClient, service);
		creationHandler.createAttachment(attachment, getEncodedContent(contentSource), artifactHandle);
	}

	private String getEncodedContent(ContentSource contentSource) throws IOException {
		// The whole content is buffered in memory before encoding, so memory use grows with
		// attachment size. The finally block closes the stream even when reading or encoding
		// fails.
		InputStream in = contentSource.openStream();
		try {
            return BaseEncoding.base64().encode(ByteStreams.toByteArray(in));
		} finally {
			in.close();
		}
	}
}
