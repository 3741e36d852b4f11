/*
 * Offers four fixed severity options with ids 1 to 4, running from most to least serious. They are
 * ordered by id, and unlike the priority lists no item-type condition is attached.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListSeverityOptions extends ListFieldOptionsOperation {

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// An immutable list with the same four entries on every call.
		return ImmutableList.of(
				ValueWithLabel.create("1", "Crash / Data Loss"),
				ValueWithLabel.create("2", "Major Problem"),
				ValueWithLabel.create("3", "Minor Problem"),
				ValueWithLabel.create("4", "Cosmetic")
		);
	}

	/**
	 * Id order keeps the list from most to least severe, whereas label order would put Cosmetic
	 * first.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}

}
