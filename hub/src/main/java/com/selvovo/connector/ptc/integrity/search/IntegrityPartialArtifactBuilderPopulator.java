/*
 * Copies the identity, revision and summary of an Integrity query item onto a partial artifact
 * builder, and exposes the item's modified date to other callers. populateBuilder first checks
 * that the item has an id and a modified-date field holding a date string, and only then fills the
 * builder. The private date helpers assume that check has passed, because getModifiedDate throws a
 * NullPointerException when the date string is absent. Field names are looked up per repository
 * state through IntegrityLocalizedFieldNames.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityItemField;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.Date;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Helper class used to make creating PartialArtifactBuilder easier.
 */
class IntegrityPartialArtifactBuilderPopulator {

	/**
	 * Creates a PartialArtifactBuilder from an IntegrityQueryItem and a PartialArtifactBuilder.
	 *
	 * @param builder the PartialArtifactBuilder to populate with attributes
	 * @param queryResult the IntegrityQueryItem with the data
	 *
	 * @return null if queryResult has no item id or no modified date, or the PartialArtifactBuilder if successful
	 */
	@Nullable
	PartialArtifactBuilder populateBuilder(PartialArtifactBuilder builder,
			IntegrityQueryItem queryResult, RepositoryState repositoryState) {
		// On success, the same builder that was passed in is returned. A null result is dropped by
		// IntegrityQueryItemProcessor.
		PartialArtifactBuilder returnValue = builder;

		if (queryResult.getItemId() == null || !hasModifiedDate(queryResult, repositoryState)) {
			returnValue = null;
		} else {
			builder.setAttribute(IntegrityFields.REVISION, getRevision(queryResult, repositoryState));

			String id = Preconditions.checkNotNull(queryResult).getItemId();
			builder.setAttribute(IntegrityFields.FORMATTED_ID, id);
			// Longs.tryParse yields null when the id is not a plain decimal long, such as an id
			// containing letters. In that case ID is set to null while FORMATTED_ID keeps the
			// text.
			builder.setAttribute(IntegrityFields.ID, Longs.tryParse(id));
			builder.setAttribute(ArtifactFields.SUMMARY, getSummary(queryResult, repositoryState));
		}

		return returnValue;
	}

	private Revision getRevision(IntegrityQueryItem queryResult, RepositoryState repositoryState) {
		Date modifiedDate = getModifiedDate(queryResult, repositoryState);

		return Revision.timeBased(modifiedDate);
	}

	private boolean hasModifiedDate(IntegrityQueryItem queryResult, RepositoryState repositoryState) {
		// True only when the localized modified-date field exists and holds a non-null date
		// string.
		return getModifiedDateString(queryResult, repositoryState) != null;
	}

	@Nullable
	private String getModifiedDateString(IntegrityQueryItem queryResult, RepositoryState repositoryState) {
		Optional<IntegrityItemField> optional = queryResult.getItemFieldByName(IntegrityLocalizedFieldNames
				.modifiedDate(repositoryState));
		if (optional.isPresent()) {
			return optional.get().getDate();
		} else {
			return null;
		}
	}

	@Nullable
	private String getSummary(IntegrityQueryItem queryResult, RepositoryState repositoryState) {
		Optional<IntegrityItemField> summary = queryResult.getItemFieldByName(IntegrityLocalizedFieldNames.summary(repositoryState));
		if (summary.isPresent()) {
			return summary.get().getText();
		}
		return null;
	}

	@Nullable
	Date modifiedDate(@Nullable IntegrityQueryItem queryResult, RepositoryState repositoryState) {
		if (queryResult == null) {
			return null;
		}

		return getModifiedDate(queryResult, repositoryState);
	}

	private Date getModifiedDate(IntegrityQueryItem queryResult, RepositoryState repositoryState) {
		String modifiedDateString = getModifiedDateString(queryResult, repositoryState);

		// A new date parser is built on every call.
		return Dates.newDatesBuilder().create().parse(Preconditions.checkNotNull(modifiedDateString));
	}
}
