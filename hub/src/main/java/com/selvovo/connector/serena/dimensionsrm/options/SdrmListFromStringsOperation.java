/*
 * Base for option lists built from plain strings, where each string becomes both value and label.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.List;

public abstract class SdrmListFromStringsOperation extends SdrmListOperation {

	protected List<ValueWithLabel> transformItems(List<String> strings) {
		return ValueWithLabels.fromStrings(strings);
	}

}
