/*
 * Turns a milestone into a value with label, using its id string unchanged as the value and its
 * title as the label.
 */
package com.selvovo.connector.gitlab.issues.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class GitLabMilestone implements ValueWithLabels.ToValueWithLabel {
	private String id;

	private String title;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, title);
	}
}
