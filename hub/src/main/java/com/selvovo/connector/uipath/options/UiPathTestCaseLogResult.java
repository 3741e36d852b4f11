/*
 * Fixed results of a test case log, offered as options. Unlike the business results, ids here are
 * capitalized like the labels. Each constant carries a standard test status tag, which links it to
 * a generic status.
 */
package com.selvovo.connector.uipath.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.artifacts.types.testmanagement.TestStatus;

import java.util.List;

public enum UiPathTestCaseLogResult implements ValueWithLabels.ToValueWithLabel {

	NONE("None", "None", TestStatus.NOT_EXECUTED),
	PASSED("Passed", "Passed", TestStatus.PASSED),
	FAILED("Failed", "Failed", TestStatus.FAILED);

	private final String id;
	private final String label;
	private List<StandardOptionTag> tags;

	/**
	 * The label comes before the id. The tag varargs are copied into a list, so a constant given
	 * no tags would get an empty list.
	 */
	UiPathTestCaseLogResult(String label, String id, StandardOptionTag... tags) {
		this.label = label;
		this.id = id;
		this.tags = Lists.newArrayList(tags);
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		ValueWithLabelBuilder builder = ValueWithLabel.builder().id(id).label(label);
		// Each tag is added to the option, so NONE yields an option tagged as not executed.
		tags.forEach(builder::tag);
		return builder.create();
	}
}
