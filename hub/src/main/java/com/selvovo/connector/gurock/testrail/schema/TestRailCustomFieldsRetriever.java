/*
 * Fetches the custom fields for the current artifact type from TestRail and turns each one into a
 * schema field. The REST path carries a {#$type} placeholder, which is left for the RestClient to
 * resolve. Each field is converted together with its configuration for the project named in the
 * scope, and any field the converter maps to null is dropped.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.gurock.testrail.convert.fields.TestRailFieldConverter;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailCustomFieldsRetriever {
	private final RestClient restClient;
	private final ArtifactSchemaScope scope;

	public TestRailCustomFieldsRetriever(RestClient restClient, ArtifactSchemaScope scope) {
		this.restClient = restClient;
		this.scope = scope;
	}

	/**
	 * Arrays.asList wraps the array from the response, and the collected list holds only non-null
	 * converted fields, so an empty response gives an empty list.
	 */
	public List<Field<?>> retrieveCustomFields() {
		List<TestRailCaseField> customFields = Arrays
				.asList(this.restClient.doGet("get_{#$type}_fields", TestRailCaseField[].class));

		return customFields.stream().map(field -> TestRailFieldConverter.convert(field, getRelevantConfig(field)))
				.filter(Predicates.notNull()).collect(Collectors.toList());
	}

	@Nullable
	private TestRailCaseFieldConfig getRelevantConfig(TestRailCaseField testRailField) {
		String projectId = this.scope.getAttributeChecked(TestRailArtifactSchemaScope.PROJECT).getId();
		return testRailField.getConfigForProjectId(projectId);
	}
}
