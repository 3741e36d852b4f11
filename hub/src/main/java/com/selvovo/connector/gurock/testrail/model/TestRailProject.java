/*
 * TestRail project read by Gson and offered as a selectable value: the id and name become value
 * and label, and the numeric suite mode becomes a named property.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.gurock.testrail.options.TestRailListProjectsOperation;

import org.eclipse.jdt.annotation.NonNull;

public class TestRailProject implements ValueWithLabels.ToValueWithLabel {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("suite_mode")
	private int suiteMode;

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		// The suiteMode property holds the name of the ProjectSuiteMode constant that
		// fromSuiteModeId returns for the numeric suite_mode.
		return ValueWithLabel.builder().id(this.id).label(this.name)
				.property("suiteMode",
						TestRailListProjectsOperation.ProjectSuiteMode.fromSuiteModeId(this.suiteMode).name())
				.create();
	}
}
