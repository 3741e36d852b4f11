/*
 * Answers an internal GET request with a text description of the query language features a
 * repository collection supports. The collection id from the path is looked up through the
 * repository collection service. The collection found is handed to the capabilities computer,
 * which builds the returned string. The controller adds no logic of its own between those two
 * calls.
 */
package com.selvovo.internal.services.rest.internalapi;

import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionQueryLanguageCapabilitiesComputer;
import com.selvovo.hub.collection.RepositoryCollectionService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(InternalApiPaths.QUERY_LANGUAGE_SUPPORT)
public class QueryLanguageSupportWebService {

	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionQueryLanguageCapabilitiesComputer repositoryCollectionQueryLanguageCapabilitiesComputer;

	@Inject
	QueryLanguageSupportWebService(
			final RepositoryCollectionService repositoryCollectionService,
			final RepositoryCollectionQueryLanguageCapabilitiesComputer repositoryCollectionQueryLanguageCapabilitiesComputer) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionQueryLanguageCapabilitiesComputer = repositoryCollectionQueryLanguageCapabilitiesComputer;

	}

	@GetMapping("/repository-collection/{collectionId}")
	@Operation(summary = "Provides the query language capabilities for a specific collection")
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "A string describing the query language capabilities of the collection"),
			@ApiResponse(responseCode = "404", description = "If no collection corresponds to the provided id") })
	public String getCollectionCapabilitiesString(@PathVariable final String collectionId) {
		// The lookup runs before the capabilities computation. This method does not check the
		// result itself, so the 404 declared above for an unknown id comes from no code in this
		// method.
		final RepositoryCollection repositoryCollection = repositoryCollectionService
				.retrieve(collectionId);
		// Because the class is a RestController, the string is written unchanged as the response
		// body.
		return repositoryCollectionQueryLanguageCapabilitiesComputer
				.computeCapabilitiesSupportString(repositoryCollection);
	}
}
