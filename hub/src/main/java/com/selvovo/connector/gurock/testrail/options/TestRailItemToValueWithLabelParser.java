/*
 * Parses a multi-line items text, one "id, label" pair per line, into value/label options, and
 * skips any line that lacks either part.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailItemToValueWithLabelParser {

	public List<ValueWithLabel> toValueWithLabels(@Nullable String items) {

		if (Strings.isNullOrEmpty(items)) {
			return Collections.emptyList();
		}

		List<ValueWithLabel> options = new ArrayList<>();

		for (String line : Preconditions.checkNotNull(items).split("\n")) {

			ValueWithLabel option = toValueWithLabel(line);

			if (option != null) {
				options.add(option);
			}

		}

		return options;

	}

	@Nullable
	private ValueWithLabel toValueWithLabel(String line) {

		// Only the first comma splits the line, so for "3, Red, dark" the id is "3" and the label
		// is "Red, dark".
		int firstComma = line.indexOf(",");

		if (isValidLine(line, firstComma)) {

			String id = line.substring(0, firstComma).trim();
			String label = line.substring(firstComma + 1).trim();

			return ValueWithLabel.create(id, label);

		} else {
			return null;
		}

	}

	/**
	 * A comma at index 0 leaves no id, a comma at the last index leaves no label, and no comma
	 * gives -1. For "5," the comma is at 1, and 1 < 2 - 1 is false, so the line is skipped.
	 */
	private boolean isValidLine(String line, int firstComma) {

		boolean hasId = firstComma > 0;
		boolean hasLabel = firstComma < line.length() - 1;
		return hasId && hasLabel;

	}

}
