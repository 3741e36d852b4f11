/*
 * Supplies a fixed list of four priority options with ids 1 to 4 and orders them by id. The
 * annotation ties this operation to the feature-type condition.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsFeatureType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(JiraAlignIsFeatureType.class)
public class JiraAlignListPriorityForFeatureOptions extends ListFieldOptionsOperation {

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Returns an immutable list that is the same on every call, whatever the field. Only the
		// labels differ from the defect priority list.
		return ImmutableList.of(
				ValueWithLabel.create("1", "Critical"),
				ValueWithLabel.create("2", "High"),
				ValueWithLabel.create("3", "Medium"),
				ValueWithLabel.create("4", "Low")
		);
	}

	/**
	 * Id order gives Critical, High, Medium, Low, whereas label order would put Critical first and
	 * Medium last.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}

}
