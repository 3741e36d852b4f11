/*
 * Searches persons by one field. It builds a filter that compares the lowercased remote attribute
 * named by the field's identity with the lowercased, quote-escaped search value. It reads the
 * results page by page and hands each page to JiraAlignSearchPersonVisitor, which reports one
 * handle per user.
 */
package com.selvovo.connector.atlassian.jiraalign.person;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;

import java.util.regex.Pattern;

import javax.inject.Inject;

public class JiraAlignSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		String url = UriUtil.replaceUriVariables(
			"/users?$filter=tolower({fieldId})%20eq%20'{value}'",
			field.getIdentity(),
			getValidSearchValue(valueToSearchFor.toString()));

		client.doGetPaged(url,
			JiraAlignItem[].class,
			new JiraAlignPaginationStrategy(),
			new JiraAlignSearchPersonVisitor(visitor, this::newPersonHandleBuilder));
	}

	@VisibleForTesting
	static String getValidSearchValue(String valueToSearchFor) {
		// Collapses runs of two or more quotes into one and then doubles every quote for the
		// filter literal, so already-doubled input is not doubled twice. Lowercasing matches the
		// tolower on the attribute. For example, O''Brien becomes O'Brien, then O''Brien, then
		// o''brien.
		String allQuotesSingle = Pattern.compile("'{2,}").matcher(valueToSearchFor).replaceAll("'");
		return allQuotesSingle.replace("'", "''").toLowerCase();
	}

}
