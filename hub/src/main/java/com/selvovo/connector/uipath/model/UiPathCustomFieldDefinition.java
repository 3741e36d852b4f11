/*
 * Describes a custom field by name plus an optional comma-separated list of allowed values.
 * getValueHints splits that list into one ValueWithLabel per piece without trimming, so "Low,High"
 * gives two; a null list gives an empty list.
 */
package com.selvovo.connector.uipath.model;

import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathCustomFieldDefinition {
	private String name;
	@Nullable
	private String valueHints;

	public String getName() {
		return name;
	}

	public List<ValueWithLabel> getValueHints() {
		return valueHints != null
				? Arrays.stream(valueHints.split(",")).map(label -> ValueWithLabel.create(label))
						.collect(Collectors.toList())
				: Collections.emptyList();
	}
}
