/*
 * Lists the allowed values of a field from the type metadata fetched for the context's workspace
 * and type. The attribute whose name matches the field identity, ignoring case, supplies the
 * possible values. For the status field of test step log types, each value also gets a standard
 * test status tag. Options keep the order in which the metadata lists them.
 */
package com.selvovo.connector.tricentis.tosca.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.artifacts.types.testmanagement.TestStatus;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaType;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaMetainfoRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Blocking
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		String workspace = getContext().getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();

		ToscaTypeEnum type = ToscaTypeEnum.from(getContext());

		ToscaType metainfo = new ToscaMetainfoRetriever(client, workspace).getMetainfo(type);

		// Iterables.find throws NoSuchElementException when no attribute matches, so an unknown
		// field fails instead of yielding no options.
		ToscaTypeAttribute attribute = Iterables.find(metainfo.getAttributes(),
				typeAttributeHasName(typeAttributeName(field.getIdentity())));

		if (isTestStepLogStatusField(field, type)) {
			return testStepLogStatusValueWithLabels(attribute);
		}

		return ValueWithLabels.fromStrings(Arrays.asList(attribute.getPossibleValues()));
	}

	/**
	 * The field identity IssueType maps to the metadata attribute named Type; every other identity
	 * is used unchanged.
	 */
	private String typeAttributeName(String identity) {
		if (Objects.equals(identity, "IssueType")) {
			return "Type";
		}
		return identity;
	}

	private static Predicate<ToscaTypeAttribute> typeAttributeHasName(String name) {
		return new Predicate<ToscaTypeAttribute>() {

			@Override
			public boolean apply(@Nullable ToscaTypeAttribute input) {
				// The match ignores case, so identity "status" matches attribute "Status". A null
				// attribute name never matches, because equalsIgnoreCase returns false for null.
				return name.equalsIgnoreCase(Preconditions.checkNotNull(input).getName());
			}

		};
	}

	/**
	 * Both conditions must hold: the type is in TEST_STEP_LOG_TYPES and the field uses the STATUS
	 * template.
	 */
	private boolean isTestStepLogStatusField(Field<?> field, ToscaTypeEnum type) {
		return ToscaTypeEnum.TEST_STEP_LOG_TYPES.contains(type)
				&& ArtifactFields.STATUS.equals(field.getFieldTemplate());
	}

	/*
	 * If field is test step log status, add framework specific tags:
	 */
	private List<ValueWithLabel> testStepLogStatusValueWithLabels(ToscaTypeAttribute attribute) {
		List<ValueWithLabel> values = new ArrayList<ValueWithLabel>();
		for (String value : attribute.getPossibleValues()) {
			ValueWithLabelBuilder builder = ValueWithLabel.builder().id(value).label(value);
			// Values without a known status still become options, only untagged.
			StandardOptionTag testStatusTag = getTestStatusTag(value);
			if (testStatusTag != null) {
				builder.tag(testStatusTag);
			}
			values.add(builder.create());
		}
		return ImmutableList.copyOf(values);
	}

	/**
	 * Matching is exact and case-sensitive: Passed, Failed and NoResult map to passed, failed and
	 * not executed, and any other value gets no tag.
	 */
	private @Nullable StandardOptionTag getTestStatusTag(String value) {
		if ("Passed".equals(value)) {
			return TestStatus.PASSED;
		} else if ("Failed".equals(value)) {
			return TestStatus.FAILED;
		} else if ("NoResult".equals(value)) {
			return TestStatus.NOT_EXECUTED;
		} else {
			return null;
		}
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
