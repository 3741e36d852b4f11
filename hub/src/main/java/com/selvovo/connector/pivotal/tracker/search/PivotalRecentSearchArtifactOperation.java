/*
 * Handles a recently-modified search. It builds the same project URL template as the project
 * search, adds a modification filter derived from the SINCE attribute's id (a day count), and
 * passes the result to the inherited doProjectBasedSearch.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.time.Clock;
import java.time.Instant;
import java.time.Period;

public class PivotalRecentSearchArtifactOperation extends PivotalAbstractSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		ValueWithLabel since = searchDefinition
				.getAttributeChecked(PivotalDefineRecentlyModifiedSearchOperation.SINCE);

		String url = createSearchUrl(type, since);

		doProjectBasedSearch(visitor, project, type, url);
	}

	private String createSearchUrl(ValueWithLabel type, ValueWithLabel since) {
		String modifiedFilter = getModifiedFilter(type, since.getId());
		return "/projects/{#$project}/{#type}?fields={#partialArtifactFields}" + modifiedFilter;
	}

	/**
	 * The days value is parsed as an int only in the non-epics branch. A non-numeric value throws
	 * NumberFormatException there, but it is appended verbatim for epics.
	 */
	private String getModifiedFilter(ValueWithLabel type, String days) {
		// Epics get a relative filter string; for example, days "7" gives "&filter=updated:-7d".
		// All other types get an absolute UTC epoch-millisecond cutoff.
		if (type.getId().equals("epics")) {
			return "&filter=updated:-" + days + "d";
		} else {
			// For an Instant, Period.ofDays(n) subtracts n times 86400 seconds. For example, "7"
			// yields now minus 604800000 ms.
			long recentlyModifiedTime = Instant.now(Clock.systemUTC()).minus(Period.ofDays(Integer.parseInt(days)))
					.toEpochMilli();
			return "&updated_after=" + recentlyModifiedTime;
		}
	}
}
