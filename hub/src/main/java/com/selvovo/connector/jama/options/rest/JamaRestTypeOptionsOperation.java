/*
 * Builds the selectable options for an item-type field by fetching the project's item types page
 * by page through the REST client. It keeps only the types that IsDocumentTypeSupported accepts
 * and turns each one into a ValueWithLabel, using the numeric type id as the id and the display
 * name as the label. During that conversion it tags container types and, on the standard type
 * field, test-case types. For the child-item-type field the container-tagged options are then
 * dropped, and the remaining options are ordered by label.
 */
package com.selvovo.connector.jama.options.rest;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.testmanagement.TestManagementArtifactTypes;
import com.selvovo.connector.jama.model.JamaItemType;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestTypeOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	@Blocking
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String url = "{#base}/projects/{#$project}/itemtypes?";
		// Results are read from the visitor only after doGetPaged has walked the pages, so the
		// paged call must stay before getResults.
		JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListTypesResponse, JamaItemType> visitor = new JamaRestPageVisitor<>();
		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListTypesResponse> paginationStrategy = new JamaRestPaginationStrategy<>(
				url);
		restClient.doGetPaged(paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestListTypesResponse.class, paginationStrategy, visitor);
		List<ValueWithLabel> options = FluentIterable.from(visitor.getResults())
				.filter(new IsDocumentTypeSupported())
				.transform(new JamaRestTypeToValueWithLabelFunction(field))
				.toList();
		return filterOptionsForChildItemTypeField(options, field);
	}

	private List<ValueWithLabel> filterOptionsForChildItemTypeField(List<ValueWithLabel> options, Field<?> field) {
		// Only the child-item-type field has options tagged CONTAINER_TYPE removed, and that field
		// gets a new list back. Any other field gets the input list unchanged.
		if (JamaFieldTemplates.CHILD_ITEM_TYPE.equals(field.getFieldTemplate())) {
			return options.stream()
					.filter(f -> !f.hasTag(StandardOptionTags.CONTAINER_TYPE))
					.collect(Collectors.toList());
		}
		return options;
	}

	private static class JamaRestTypeToValueWithLabelFunction implements Function<JamaItemType, ValueWithLabel> {

		private final Field<?> field;

		public JamaRestTypeToValueWithLabelFunction(Field<?> field) {
			this.field = field;
		}

		@Override
		@Nullable
		public ValueWithLabel apply(@Nullable JamaItemType input) {
			// checkNotNull throws NullPointerException for a null type, id or display name, which
			// aborts the whole option list instead of skipping that one type. Example: id 42,
			// display Requirement and a null category give id "42", label Requirement and empty
			// properties.
			JamaItemType docType = Preconditions.checkNotNull(input);
			String category = docType.getCategory();
			Map<String, String> properties = new HashMap<>();
			if (category != null) {
				properties.put("Category", category);
			}
			String id = Long.toString(Preconditions.checkNotNull(docType.getId()));
			String name = docType.getDisplay();
			ValueWithLabelBuilder builder = ValueWithLabel.builder()
					.id(id)
					.label(Preconditions.checkNotNull(name)).properties(properties);
			// The container test runs first, so a FLD, CMP or SET type is never also tagged as a
			// test case. The test-case tag needs both the TEST_CASE category and the TYPE field
			// template.
			if ("FLD".equals(input.getTypeKey()) || "CMP".equals(input.getTypeKey())
					|| "SET".equals(input.getTypeKey())) {
				builder.tag(StandardOptionTags.CONTAINER_TYPE);
			} else if (isTestCaseCategory(input) && isTypeField()) {
				builder.tag(TestManagementArtifactTypes.TEST_CASE);
			}

			return builder.create();
		}

		private boolean isTestCaseCategory(JamaItemType input) {
			return input.getCategory() != null
					&& Preconditions.checkNotNull(input.getCategory()).equals("TEST_CASE");
		}

		private boolean isTypeField() {
			return ArtifactFields.TYPE.equals(field.getFieldTemplate());
		}
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
