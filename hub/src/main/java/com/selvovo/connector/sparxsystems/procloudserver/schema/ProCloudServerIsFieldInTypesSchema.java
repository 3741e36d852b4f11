/*
 * Decides whether a property reported by the server belongs in the schema of a given artifact
 * type. It checks the property's field name and description against a requirement-only rule and a
 * package-and-element-only rule, and a property must pass both.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerOslcProperty;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;

import java.util.Set;
import java.util.function.BiPredicate;

class ProCloudServerIsFieldInTypesSchema implements BiPredicate<ProCloudServerOslcProperty, ProCloudServerArtifactType> {

	/**
	 * Field names kept only for the type whose id is exactly "Requirement"; they are matched
	 * exactly against the field name.
	 */
	private static final Set<String> REQUIREMENT_ONLY_FIELDS = ImmutableSet.of("difficulty", "priority");

	/**
	 * Example: a "priority" field is kept for Requirement but dropped for every other type, while
	 * a "language" field is kept only for package and element types.
	 */
	@Override
	public boolean test(ProCloudServerOslcProperty property, ProCloudServerArtifactType type) {
		ProCloudServerFieldAttributes fieldDetails = property.getFieldDetails();
		// A property without field details is excluded for every type.
		if (fieldDetails == null) {
			return false;
		}
		
		// Requirement-only fields apply to Requirements only; package-and-element-only fields
		// apply to packages and elements only. All other fields apply to every type.
		return ("Requirement".equals(type.toValueWithLabel().getId()) 
				|| !isRequirementOnlyField(fieldDetails))
				&& (type.isPackage() || type.isElement() || !isPackageAndElementOnlyField(fieldDetails));
	}

	private boolean isRequirementOnlyField(ProCloudServerFieldAttributes fieldAttributes) {
		return REQUIREMENT_ONLY_FIELDS.contains(fieldAttributes.getName());
	}
	
	private boolean isPackageAndElementOnlyField(ProCloudServerFieldAttributes fieldAttributes) {
		String fieldDescription = Strings.nullToEmpty(fieldAttributes.getDescription());
		// A field named "language" counts as package-and-element-only whatever its description
		// says. Any other field counts only if its description contains the exact phrase, and a
		// null description is read as empty, so it never matches.
		return isLanguageField(fieldAttributes) ? true : fieldDescription.contains("applies to an Enterprise Architect Package and Element");
	}

	private boolean isLanguageField(ProCloudServerFieldAttributes attributes) {
		String fieldName = Strings.nullToEmpty(attributes.getName());
		return "language".equals(fieldName);
	}

}
