package com.selvovo.connector.gitlab.issues.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A project or group label. Issues and epics refer to labels by name, so the name is both the
 * value and its label, and labels with the same name are equal.
 */
public class GitLabLabel implements ValueWithLabels.ToValueWithLabel {
	/**
	 * The id takes no part in equality or the value, so two labels with the same name but
	 * different ids are equal.
	 */
	private long id;

	private String name;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(name, name);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof GitLabLabel && Objects.equals(name, ((GitLabLabel) obj).name);
	}

	@Override
	public int hashCode() {
		// Consistent with equals. A null name hashes to 0.
		return Objects.hashCode(name);
	}
}
