/*
 * Lists the site's users as persons by reading every page of the /web/siteusers collection and
 * converting each entry. A new SharePoint pagination strategy drives the paging through the
 * next-page links, and the SharePoint person conversion turns each OData entry into a person.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.microsoft.sharepoint.convert.values.SharePointPersonConversion;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SharePointListPersonOperation extends ListPersonsOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		SharePointPaginationStrategy paginationStrategy = new SharePointPaginationStrategy();
		List<OData> results = client.doGetPaged("/web/siteusers", CollectionResponse.class, paginationStrategy,
				CollectionResponse::getData);
		SharePointPersonConversion personConversion = new SharePointPersonConversion();
		// Each entry gets a fresh person builder, so no state carries over between users, and the
		// returned list keeps the order of the fetched entries.
		return results.stream().map(result -> personConversion.convert(conversions, newPersonBuilder(), result)).collect(Collectors.toList());
	}

}
