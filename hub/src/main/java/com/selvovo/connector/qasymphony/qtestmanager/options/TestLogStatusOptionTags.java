/*
 * Tags a test-log status option with the matching test status based on its label. The builder is
 * returned unchanged when the label is null or is not one of the five known labels.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStatus;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;

/** Maps a QaSymphony test log field status label name to a corresponding TestStatus */
public class TestLogStatusOptionTags {
	static ValueWithLabelBuilder applyTag(QaSymphonyOption qaSymphonyOption,
			ValueWithLabelBuilder builder) {
		if (qaSymphonyOption.getLabel() == null) {
			return builder;
		}
		// Matching is exact and case-sensitive, so "passed" or "Passed " with a trailing space
		// gets no tag.
		switch (Preconditions.checkNotNull(qaSymphonyOption.getLabel())) {
		case "Passed":
			return builder.tag(TestStatus.PASSED);
		case "Failed":
			return builder.tag(TestStatus.FAILED);
		case "Incomplete":
			return builder.tag(TestStatus.IN_PROGRESS);
		case "Blocked":
			return builder.tag(TestStatus.BLOCKED);
		case "Unexecuted":
			return builder.tag(TestStatus.NOT_EXECUTED);
		default:
			return builder;
		}
	}
}
