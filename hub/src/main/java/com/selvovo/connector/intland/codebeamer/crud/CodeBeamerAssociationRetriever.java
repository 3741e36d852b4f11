/*
 * Fetches the associations of one codeBeamer item over REST and keeps only those that lead
 * somewhere usable. An association is kept if it has a non-empty external URL or its target's URI
 * begins with "/item/". The GET path is built from the item's URI. The returned array is filtered
 * by a private predicate that also drops null entries, and the result keeps the server's order.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAssociation;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItem;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerAssociationRetriever {

	public List<CodeBeamerAssociation> retrieveAssociations(RestClient restClient, CodeBeamerItem item) {

		// The placeholder is marked unencoded, so an item URI such as /item/42 gives the path
		// /item/42/associations.
		RestResponse<CodeBeamerAssociation[]> response = restClient
				.createGet("{itemId:unencoded}/associations", item.getUri())
				.execute(CodeBeamerAssociation[].class);
		return getFilteredAssociations(response.getPayload());
	}

	protected List<CodeBeamerAssociation> getFilteredAssociations(CodeBeamerAssociation[] payload) {
		CodeBeamerAssociationValidPredicate predicate = new CodeBeamerAssociationValidPredicate();
		// The kept associations are collected into a new list in payload order. An empty payload
		// gives an empty list.
		return Arrays.asList(payload).stream().filter(predicate).collect(Collectors.toList());
	}

	/**
	 * Predicate that returns true for associations with an external URL or a reference to an item.
	 */
	private static class CodeBeamerAssociationValidPredicate implements Predicate<CodeBeamerAssociation> {

		@Override
		public boolean test(@Nullable CodeBeamerAssociation association) {
			// Null elements fall through and are rejected, since isValid starts false.
			boolean isValid = false;
			if (association != null) {
				boolean isValidExternalAssociationUrl = isValidExternalAssociation(association);
				boolean isValidInternalAssociationUrl = isValidInternalAssociation(association);

				// Both checks are always evaluated and either one is enough. For example, an
				// association with an empty external URL but a target URI of /item/7 is still
				// kept.
				isValid = isValidExternalAssociationUrl || isValidInternalAssociationUrl;
			}
			return isValid;
		}

		private boolean isValidExternalAssociation(CodeBeamerAssociation association) {
			return !Strings.isNullOrEmpty(association.getExternalUrlReference());
		}

		private boolean isValidInternalAssociation(CodeBeamerAssociation association) {
			boolean isValidInternal = false;

			CodeBeamerObject toReference = association.getToReference();

			if (toReference != null) {
				String toUri = toReference.getUri();

				if (toUri != null) {
					// Only targets under "/item/" count as internal. A target URI such as
					// /tracker/3 fails this check.
					isValidInternal = toUri.startsWith("/item/");
				}
			}
			return isValidInternal;
		}
	}

}
