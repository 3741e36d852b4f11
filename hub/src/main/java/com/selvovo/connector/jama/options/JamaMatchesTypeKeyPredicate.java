/*
 * Guava predicate that matches an item type whose type key equals the given key. Unlike the other
 * predicates here, a null input throws instead of simply not matching.
 */
package com.selvovo.connector.jama.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.selvovo.connector.jama.model.JamaItemType;

import org.eclipse.jdt.annotation.Nullable;

public class JamaMatchesTypeKeyPredicate implements Predicate<JamaItemType> {

	private final String typeKey;

	public JamaMatchesTypeKeyPredicate(String typeKey) {
		this.typeKey = typeKey;
	}

	@Override
	public boolean apply(@Nullable JamaItemType input) {
		JamaItemType docType = Preconditions.checkNotNull(input);
		return typeKey.equals(docType.getTypeKey());
	}

}
