/*
 * Association type with id, name and description format; only getId insists on a value and throws
 * NullPointerException when id is null, while the other getters may return null.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3AssociationType {
	private @Nullable String id;
	private @Nullable String name;
	private @Nullable String descriptionFormat;

	public String getId() {
		return Preconditions.checkNotNull(id);
	}

	public @Nullable String getName() {
		return name;
	}

	public @Nullable String getDescriptionFormat() {
		return descriptionFormat;
	}

}
