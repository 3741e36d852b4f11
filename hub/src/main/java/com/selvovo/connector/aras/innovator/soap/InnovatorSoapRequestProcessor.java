/*
 * Adds Innovator's authentication headers to outgoing SOAP requests: the database name, the user
 * name and an MD5 hash of the password, all read from the repository given at construction.
 */
package com.selvovo.connector.aras.innovator.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapRequestProcessor;
import com.selvovo.artifacts.soap.SoapSerializer;
import com.selvovo.connector.aras.innovator.InnovatorRepositorySchema;
import com.selvovo.connector.aras.innovator.rest.InnovatorRequestProcessor;

public class InnovatorSoapRequestProcessor extends SoapRequestProcessor {

	private final ArtifactRepository repository;

	public InnovatorSoapRequestProcessor(ArtifactRepository repository) {
		super(new SoapSerializer());
		this.repository = repository;
	}

	@Override
	protected void configureRequest(RestRequest restRequest) {

		restRequest.httpHeader("DATABASE",
				repository.getAttributeChecked(InnovatorRepositorySchema.DATABASE));
		// A missing user name fails fast with a NullPointerException from checkNotNull instead of
		// sending an empty header; the password below is checked the same way.
		restRequest.httpHeader("AUTHUSER", Preconditions.checkNotNull(repository.getUsername()));
		// The password is sent only as its MD5 hash, computed by the helper shared with the REST
		// request processor.
		String md5PasswordHash = InnovatorRequestProcessor
				.getMD5Hash(Preconditions.checkNotNull(repository.getPassword()));
		restRequest.httpHeader("AUTHPASSWORD", md5PasswordHash);
	}

}
