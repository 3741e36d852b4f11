/*
 * Lists a custom field's options. It fetches the field definitions from the REST API, keeps the
 * one whose system name equals the field's identity, takes its configuration for the context's
 * project and parses that configuration's options text into value/label pairs. A missing field,
 * config or options text gives an empty list, and the parsed order is kept.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldOptions;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactSchemaScope;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailAbstractListCustomFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {

		TestRailCaseFieldConfig fieldConfig = retrieveFieldConfigFor(field);

		return extractOptions(fieldConfig);

	}

	@Nullable
	TestRailCaseFieldConfig retrieveFieldConfigFor(Field<?> field) {

		// One request returns all field definitions, which are then searched locally for the one
		// matching this field.
		TestRailCaseField[] fieldMetadata = restClient.doGet("get_{#$type}_fields", TestRailCaseField[].class);

		TestRailCaseField testRailField = extractFieldMetadata(field, fieldMetadata);

		if (testRailField == null) {
			return null;
		} else {
			return getRelevantConfig(testRailField);
		}

	}

	@Nullable
	private TestRailCaseField extractFieldMetadata(Field<?> field, TestRailCaseField[] fieldMetadata) {
		// If several definitions share a system name, the first one wins; no match gives null.
		return Arrays.asList(fieldMetadata).stream()
				.filter(metadata -> field.getIdentity().equals(metadata.getSystemName())).findFirst().orElse(null);
	}

	@Nullable
	private TestRailCaseFieldConfig getRelevantConfig(TestRailCaseField testRailField) {
		// The config is chosen by the id of the project attribute in the operation context.
		String projectId = getContext().getAttributeChecked(TestRailArtifactSchemaScope.PROJECT).getId();
		return testRailField.getConfigForProjectId(projectId);
	}

	List<ValueWithLabel> extractOptions(@Nullable TestRailCaseFieldConfig fieldConfig) {

		if (fieldConfig != null && fieldConfig.getOptions() != null) {
			// checkNotNull repeats the test above for the null analysis, which does not assume
			// that two getter calls return the same value.
			String items = Preconditions.checkNotNull(fieldConfig.getOptions()).getItems();

			return new TestRailItemToValueWithLabelParser().toValueWithLabels(items);

		} else {
			return Collections.emptyList();
		}

	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting is applied, so the options stay in the order written in the items text.
		return OptionsOrdering.none();
	}

}
