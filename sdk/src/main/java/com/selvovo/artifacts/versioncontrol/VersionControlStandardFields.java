package com.selvovo.artifacts.versioncontrol;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Standard fields of version control artifacts such as commits.
 */
public final class VersionControlStandardFields {

	/**
	 * Each field has exactly one value type in its type set: String here, ValueWithLabel for
	 * BRANCH.
	 */
	public static final StandardField<String> COMMIT_MESSAGE = new StandardField<>("commitMessage", "Commit Message",
			"The message of a commit.", ImmutableSet.of(String.class), ImmutableSet.of());

	public static final StandardField<ValueWithLabel> BRANCH = new StandardField<>("branch", "Branch",
			"The branch of a commit.", ImmutableSet.of(ValueWithLabel.class), ImmutableSet.of());

	private VersionControlStandardFields() {
	}
}
