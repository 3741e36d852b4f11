package com.selvovo.artifacts;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A kind of search offered by a connector. Search types are equal by id.
 */
public final class SearchType {

	private final String id;
	private final String label;
	private final @Nullable String description;
	private final @Nullable StandardSearchType standardSearchType;

	private SearchType(String id, String label, @Nullable String description,
			@Nullable StandardSearchType standardSearchType) {
		// The id and label are required; the description and standard search type may be null.
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.label = Preconditions.checkNotNull(label, "Must provide a label");
		this.description = description;
		this.standardSearchType = standardSearchType;
	}

	public static SearchType create(String id, String label) {
		return new SearchType(id, label, null, null);
	}

	public static SearchType create(String id, String label, @Nullable String description) {
		return new SearchType(id, label, description, null);
	}

	public static SearchType create(String id, String label, @Nullable String description,
			@Nullable StandardSearchType standardSearchType) {
		return new SearchType(id, label, description, standardSearchType);
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public @Nullable String getDescription() {
		return description;
	}

	/**
	 * @return the standard search type this search type implements, or null
	 */
	public @Nullable StandardSearchType getStandardSearchType() {
		return standardSearchType;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Only the id counts. Two types with the same id but different labels or standard types
		// are equal, and hashCode matches that.
		return obj instanceof SearchType && id.equals(((SearchType) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id).add("label", label)
				.add("standardSearchType", standardSearchType).toString();
	}
}
