/*
 * Offers a fixed yes/no choice for the recursive search option, with no remote call.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProListRecursiveOptionsOperation extends ListFieldOptionsOperation {

	public static final ValueWithLabel YES = ValueWithLabel.create("yes", "Yes");
	public static final ValueWithLabel NO = ValueWithLabel.create("no", "No");

	/**
	 * Kept as one immutable list, so every call returns the same instance.
	 */
	private static final List<ValueWithLabel> YES_NO = ImmutableList.of(YES, NO);

	@Override
	@Blocking
	@Nullable
	public List<ValueWithLabel> listOptions(Field<?> field) {
		return YES_NO;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No reordering is applied, so Yes stays ahead of No as declared.
		return OptionsOrdering.none();
	}
}
