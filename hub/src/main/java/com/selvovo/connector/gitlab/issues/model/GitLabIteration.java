/*
 * Turns an iteration into a value with label: a GitLab global ID as the value, the title as the
 * label.
 */
package com.selvovo.connector.gitlab.issues.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.NonNull;

public class GitLabIteration implements ValueWithLabels.ToValueWithLabel {
	private String id;

	private String title;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		String gid = MessageFormat.format("gid://gitlab/Iteration/{0}", id);
		return ValueWithLabel.create(gid, title);
	}
}
