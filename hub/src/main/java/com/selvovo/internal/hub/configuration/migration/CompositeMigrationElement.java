/*
 * Holds one recorded migration as an original element and its migrated form; Lombok's @NonNull
 * makes the constructor reject null for either.
 */
package com.selvovo.internal.hub.configuration.migration;

import lombok.Getter;
import lombok.NonNull;

@Getter
class CompositeMigrationElement {
	@NonNull
	private final Object original;

	@NonNull
	private final Object migrated;

	public CompositeMigrationElement(@NonNull Object original, @NonNull Object migrated) {
		this.original = original;
		this.migrated = migrated;
	}
}
