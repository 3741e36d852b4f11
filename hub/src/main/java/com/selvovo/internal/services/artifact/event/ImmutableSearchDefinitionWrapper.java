package com.selvovo.internal.services.artifact.event;

import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;

import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Simple wrapper around a SearchDefinition that is safe to use in hashsets or as a key in a map (as long it is not
 * modified after being added to a collection).
 */

@AllArgsConstructor
@EqualsAndHashCode
public class ImmutableSearchDefinitionWrapper {
	/**
	 * Equality and hash code delegate to this definition, so it must not change while the wrapper
	 * sits in a set or is used as a map key.
	 */
	private final SearchDefinition searchDefinition;

	

	/**
	 * Query language definitions carry their own capabilities, so the supplier is only called for
	 * other definition types.
	 */
	public  boolean isSorted(Supplier<ArtifactServiceCapabilities> serviceCapabilitiesSupplier) {
		if (searchDefinition instanceof QueryLanguageSearchDefinition) {
			QueryLanguageSearchDefinition queryLanguageSearchDefinition = (QueryLanguageSearchDefinition) searchDefinition;
			return queryLanguageSearchDefinition.getCapabilities().supportsModificationOrder();
		}
		
		ArtifactServiceCapabilities cap =serviceCapabilitiesSupplier.get();
		return cap.supportsSearchResultsInModificationOrder(searchDefinition.getSearchType());
	}

	public boolean searchDefinitionEquals(SearchDefinition otherSearchDefinition) {
		return searchDefinition.equals(otherSearchDefinition);
	}

	public Schema getSchema() {
		return searchDefinition.getSchema();
	}

	public @Nullable <V> V getAttribute(Field<V> field) {
		return searchDefinition.getAttribute(field);
	}

	// This returns a mutable copy of searchDefinition
	public SearchDefinition getMutableCopy() {
		return searchDefinition.copy();
	}
}
