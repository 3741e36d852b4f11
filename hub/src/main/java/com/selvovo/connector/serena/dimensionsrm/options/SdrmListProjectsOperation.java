/*
 * Lists project names for the database chosen on the current context entity. The request carries
 * the repository's username and password and the database id. An authentication failure is logged
 * and gives an empty list, not an error. The names are sorted by label.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryProjectsRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryProjectsResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmRequest;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdrmListProjectsOperation extends SdrmListFromStringsOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(SdrmListProjectsOperation.class);

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		SdrmRequest request = createRequest();
		return listOptionsWithRequest(request, getContext());
	}

	protected List<ValueWithLabel> listOptionsWithRequest(SdrmRequest request, Entity context) {
		// The initial null is never read, because the catch block returns before the response is
		// dereferenced.
		QueryProjectsResponse response = null;
		try {
			response = retrieveOptions(request, QueryProjectsResponse.class, context);
		} catch (AuthenticationFailedException e) {
			LOGGER.warn("Can't retrieve project options from database", e);
			// Returning an empty option list lets the field still render when the credentials are
			// rejected.
			return transformItems(ImmutableList.<String> of());
		}

		return transformItems(response.getProjects());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	private SdrmRequest createRequest() {
		// The context must already have a database attribute, since this checked getter requires
		// one; the database's id is what the query uses.
		String database = getContext().getAttributeChecked(SdrmFields.DATABASE).getId();
		// A missing username or password throws a NullPointerException before any request is sent.
		return new QueryProjectsRequest(Preconditions.checkNotNull(repository.getUsername()),
				Preconditions.checkNotNull(repository.getPassword()), database);
	}

}
