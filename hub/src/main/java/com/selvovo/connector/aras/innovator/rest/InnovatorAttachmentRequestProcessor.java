/*
 * Prepares attachment upload requests. The body is the payload's toString() text, sent with an
 * application/octet-stream content type. process hands the request to a new
 * InnovatorRequestProcessor only to add the same database and credential headers used for JSON
 * calls.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.eclipse.jdt.annotation.Nullable;

public class InnovatorAttachmentRequestProcessor extends RequestProcessor {

	private final ArtifactRepository repository;

	public InnovatorAttachmentRequestProcessor(ArtifactRepository repository) {
		super(new Serializer() {
			@Override
			public HttpEntity serialize(Object data) {
				return new StringEntity(data.toString(), ContentType.APPLICATION_OCTET_STREAM);
			}
		});
		this.repository = repository;
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		new InnovatorRequestProcessor(repository).process(restRequest, requestPayload);
	}
}
