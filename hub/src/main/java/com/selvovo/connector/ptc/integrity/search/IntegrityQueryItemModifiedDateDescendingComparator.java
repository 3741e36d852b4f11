package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityItemField;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;

import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Orders query items by modified date, most recent first; items without a modified date come last.
 */
class IntegrityQueryItemModifiedDateDescendingComparator implements Comparator<IntegrityQueryItem> {

	private final IntegrityPartialArtifactBuilderPopulator populator;
	private final RepositoryState repositoryState;
	/**
	 * The reversed order puts newer dates first. nullsLast sends items without a date to the end,
	 * whatever their position.
	 */
	private final Comparator<Date> order = Comparator.nullsLast(Comparator.<Date> reverseOrder());

	IntegrityQueryItemModifiedDateDescendingComparator(IntegrityPartialArtifactBuilderPopulator populator,
			RepositoryState repositoryState) {
		this.populator = populator;
		this.repositoryState = repositoryState;
	}

	@Override
	public int compare(IntegrityQueryItem left, IntegrityQueryItem right) {
		return order.compare(modifiedDate(left), modifiedDate(right));
	}

	@Nullable
	private Date modifiedDate(@Nullable IntegrityQueryItem item) {
		// A null item is treated like one without a date, so it also sorts last.
		if (item == null) {
			return null;
		}
		Optional<IntegrityItemField> field = item
				.getItemFieldByName(IntegrityLocalizedFieldNames.modifiedDate(repositoryState));
		// The raw field is checked before asking the populator, so items lacking a date never
		// reach it.
		if (!field.isPresent() || field.get().getDate() == null) {
			return null;
		}
		return populator.modifiedDate(item, repositoryState);
	}
}
