/*
 * Fetches the project list for the project field with a get-projects SOAP request built from the
 * repository's stored credentials. Each project is returned as an option, in the server's order.
 */
package com.selvovo.connector.ptc.integrity.options;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.IntegrityRepositorySchema;
import com.selvovo.connector.ptc.integrity.model.IntegrityGetProjectsRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityGetProjectsResponse;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides possible values for the project field.
 */
public class IntegrityListProjectsOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// Missing username or password attributes become empty strings, so the request is still
		// built and sent.
		String username = Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.USERNAME));
		String password = Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.PASSWORD));
		IntegrityGetProjectsRequest request = new IntegrityGetProjectsRequest(username, password);
		IntegrityGetProjectsResponse projectsResponse = client.doCall("10/2/Integrity/", IntegrityGetProjectsResponse.class, request);
		// Every project string in the response is mapped to an option; nothing is filtered or
		// merged here.
		return projectsResponse.getProjects().stream().map(ValueWithLabel::create).collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
