/*
 * Base option holding an id and either a title or a name, converted into a value-label pair.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Generic LeanKit model object with a label and id.
 *
 */
public class LeanKitOption implements ValueWithLabels.ToValueWithLabel {

	@Nullable
	private String id;
	@Nullable
	private String title;
	@Nullable
	private String name;

	@Override
	public ValueWithLabel toValueWithLabel() {
		// checkNotNull throws if id is missing. The label prefers title and falls back to name,
		// e.g. a null title with name "Backlog" gives "Backlog"; firstNonNull throws if both are
		// null.
		return ValueWithLabel.create(Preconditions.checkNotNull(id), MoreObjects.firstNonNull(title, name));
	}
}
