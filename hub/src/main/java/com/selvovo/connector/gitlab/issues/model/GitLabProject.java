/*
 * Turns a project into a value with label. The value is its numeric ID as a decimal string, so 42
 * gives "42", and the label is its namespaced path.
 */
package com.selvovo.connector.gitlab.issues.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class GitLabProject implements ValueWithLabels.ToValueWithLabel {

	private long id;

	private String path_with_namespace;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(String.valueOf(id), path_with_namespace);
	}
}
