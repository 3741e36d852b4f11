/*
 * Searches Salesforce users by a single field. It builds a SOQL query that selects Id from User
 * where the field equals the string form of the value. It then fetches every page of results and
 * turns each returned record into a person handle that carries only that Id.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.model.query.SalesforceObjectQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;

import javax.inject.Inject;

public class SalesforceSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		// The pagination strategy is created as a raw type here, whereas SalesforceSearchOperation
		// parameterises it with the response class.
		client.doGetPaged(queryUrl(field, valueToSearchFor), SalesforceObjectQueryResponse.class,
				new SalesforcePaginationStrategy(), pageVisitor(visitor));
	}

	private String queryUrl(Field<?> field, Object valueToSearchFor) {
		SalesforceSoqlQuery query = new SalesforceSoqlQuery().select("Id").from("User")
				.whereEquals(field.getIdentity(), valueToSearchFor.toString());
		return "/query/?q=" + query.constructQuery();
	}

	private PageVisitor<SalesforceObjectQueryResponse> pageVisitor(PersonHandleVisitor visitor) {
		return new PageVisitor<SalesforceObjectQueryResponse>() {
			@Override
			public void acceptResponse(SalesforceObjectQueryResponse response) {
				// The boolean returned by visitor.accept is discarded, so every record on every
				// page is offered to the visitor regardless.
				response.getRecords().stream().forEach(record -> toPersonHandle(record));
			}

			private boolean toPersonHandle(SalesforceObject record) {
				return visitor.accept(newPersonHandleBuilder().id(record.getId()).create());
			}
		};
	}

}
