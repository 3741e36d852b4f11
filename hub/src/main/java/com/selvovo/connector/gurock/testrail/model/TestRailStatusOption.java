/*
 * Test status option that, besides the id and label, tags the built-in TestRail status names with
 * the matching platform TestStatus.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStatus;

import org.eclipse.jdt.annotation.NonNull;

public class TestRailStatusOption extends TestRailOption {

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Falls back to the id as label when the name is missing, so a status without a name still
		// gets a label.
		String name = this.getName() == null ? this.getId() : this.getName();
		// checkNotNull rejects a status whose id is null, which also covers the case where both id
		// and name are null.
		ValueWithLabelBuilder builder = ValueWithLabel.builder().id(Preconditions.checkNotNull(this.getId()))
				.label(Preconditions.checkNotNull(name));
		setStatusTag(builder);
		return builder.create();
	}

	private void setStatusTag(ValueWithLabelBuilder builder) {
		// Matching is exact and case-sensitive on the name: "failed" gets FAILED, but "Failed" or
		// a custom status gets no tag, and "untested" maps to NOT_EXECUTED.
		if ("blocked".equals(getName())) {
			builder.tag(TestStatus.BLOCKED);
		} else if ("failed".equals(getName())) {
			builder.tag(TestStatus.FAILED);
		} else if ("passed".equals(getName())) {
			builder.tag(TestStatus.PASSED);
		} else if ("untested".equals(getName())) {
			builder.tag(TestStatus.NOT_EXECUTED);
		}
	}

}
