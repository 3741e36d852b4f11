/*
 * Guava function that converts a project into a value-label pair: the id is the value, the name is
 * the label, and an attribute map is attached. A null input, id or name throws.
 */
package com.selvovo.connector.jama.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaBasicObject;
import com.selvovo.connector.jama.model.JamaProject;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class JamaProjectToValueWithLabelFunction implements Function<JamaProject, ValueWithLabel> {

	@Override
	@Nullable
	public ValueWithLabel apply(@Nullable JamaProject input) {
		JamaProject project = Preconditions.checkNotNull(input);
		String projectId = Preconditions.checkNotNull(project.getId()).toString();
		String name = Preconditions.checkNotNull(project.getName());
		// The map stays empty when the project has no organization. Otherwise organizationId holds
		// the organization's id as text; for example, organization 7 gives organizationId 7.
		Map<String, String> projectAttributes = new HashMap<String, String>();
		JamaBasicObject organization = project.getOrganization();
		if (organization != null) {
			projectAttributes.put("organizationId", Preconditions.checkNotNull(organization.getId()).toString());
		}
		return ValueWithLabel.create(projectId, name, projectAttributes);
	}

}
