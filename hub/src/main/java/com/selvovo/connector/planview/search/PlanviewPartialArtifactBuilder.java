/*
 * Copies the attributes shared by structure and project rows into a partial artifact builder:
 * formatted ID, the given key, the description and a revision. Columns are read by the same
 * strings the query builders select, so the row must come from a query that includes the base
 * fields and the worklog aggregates.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.planview.PlanviewRevisions;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import java.util.Map;

/**
 * Populates the base attributes of a partial artifact from a structure/project table row.
 */
public class PlanviewPartialArtifactBuilder {

	public static PartialArtifactBuilder createBaseArtifactBuilder(Map<String, Object> row,
			PartialArtifactBuilder builder, String key) {
		// The structure code becomes the formatted ID, and the description falls back to empty
		// when it is missing.
		builder.setAttribute(ArtifactFields.FORMATTED_ID,
				PlanviewQueries.toString(row.get(PlanviewQueryBuilder.STRUCTURE_CODE)));
		builder.setAttribute(PlanviewArtifactFields.KEY, key);
		builder.setAttribute(PlanviewArtifactFields.DESCRIPTION,
				PlanviewQueries.toStringOrEmpty(row.get(PlanviewQueryBuilder.DESCRIPTION)));

		// The revision combines the latest update date taken from the row, the last worklog change
		// (null when absent) and the worklog count (zero when there are no worklog rows).
		Revision revision = PlanviewRevisions.createRevision(PlanviewQueries.getLatestUpdatedDate(row),
				PlanviewQueries.toDateOrNull(row.get(PlanviewQueryBuilder.WORKLOG_MODIFIED)),
				PlanviewQueries.toIntOrZero(row.get(PlanviewQueryBuilder.WORKLOG_COUNT)));

		builder.setAttribute(PlanviewArtifactFields.REVISION, revision);
		return builder;
	}
}
