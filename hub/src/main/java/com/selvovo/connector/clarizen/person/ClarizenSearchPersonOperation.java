/*
 * Finds persons whose value in a given field equals a search value. It builds a Clarizen user
 * query and runs it with paged POST requests to the entity query endpoint. Each result is passed
 * to the visitor as a handle holding only the external ID.
 */
package com.selvovo.connector.clarizen.person;

import com.google.inject.Inject;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.search.ClarizenPostRequestPaginationHandler;

public class ClarizenSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(PersonSearchScope searchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		// The pagination handler collects the results of all pages, and the handles are then
		// passed to the visitor one at a time in result order.
		new ClarizenPostRequestPaginationHandler(client, createQuery(field, valueToSearchFor))
				.doPostPaged("/data/entityQuery").stream().map(this::toPersonHandle).forEach(visitor::accept);
	}

	private ClarizenQueryRequest createQuery(Field<?> field, Object valueToSearchFor) {
		// The query is restricted to user objects with an exact match. The value is sent as its
		// toString(), so for example the Integer 42 becomes "42".
		return new ClarizenQueryRequestBuilder().forTypeUser().whereEquals(field, valueToSearchFor.toString()).create();
	}

	/**
	 * Reads the ExternalID attribute from the result and copies it into a new handle, which
	 * carries no other data.
	 */
	private PersonHandle toPersonHandle(ClarizenItem clarizenPerson) {
		return newPersonHandleBuilder()
				.setAttribute(ClarizenPersonHandleSchema.EXTERNAL_ID,
						clarizenPerson.getAttributeAsString(ClarizenPersonHandleSchema.EXTERNAL_ID.getIdentity()))
				.create();
	}
}
