/*
 * Lists keyword options by fetching the keyword field from the server and turning each keyword
 * into an option, leaving them in the order the server returns. A response that holds no keyword
 * object is reported as a connector error instead of an empty list.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaKeyword;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaKeywordApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaKeywordApiListResponse.BugzillaKeywords;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListKeywordOptionsOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// The field argument is ignored: the keyword path is fixed, so every field bound to this
		// operation gets the same list.
		Optional<BugzillaKeywords> maybeOptions = client
				.doGet("/field/bug/keywords", BugzillaKeywordApiListResponse.class).getSingleObject();
		// No object in the response raises ConnectorException, so an unreadable answer is never
		// mistaken for "no keywords".
		List<BugzillaKeyword> results = maybeOptions
				.orElseThrow(() -> new ConnectorException("Unable to discover keyword options")).getKeywordOptions();
		return results.stream().map(BugzillaKeyword::toValueWithLabel).collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
