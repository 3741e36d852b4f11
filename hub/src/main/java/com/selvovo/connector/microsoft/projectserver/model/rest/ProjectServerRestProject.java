/*
 * Gson-mapped project from a REST response. It can also be turned into an option value, with the
 * project id as the value and the project name as the label.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Date;

import org.eclipse.jdt.annotation.NonNull;

public class ProjectServerRestProject implements ValueWithLabels.ToValueWithLabel {
	@SerializedName("Id")
	private String id;

	@SerializedName("Name")
	private String name;

	@SerializedName("EarliestStart")
	private Date startDate;

	@SerializedName("IsCheckedOut")
	private boolean isCheckedOut;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns a copy, so callers cannot change the stored date; throws NullPointerException when
	 * EarliestStart was absent.
	 */
	public Date getStartDate() {
		return new Date(startDate.getTime());
	}

	public boolean isCheckedOut() {
		return isCheckedOut;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Builds the option from the id and the name only; the start date and check-out flag are
		// not carried.
		return ValueWithLabel.create(getId(), getName());
	}
}
