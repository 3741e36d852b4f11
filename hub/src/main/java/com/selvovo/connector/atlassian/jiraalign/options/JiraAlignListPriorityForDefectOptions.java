/*
 * Supplies a fixed list of four priority options with ids 1 to 4 and orders them by id. The
 * annotation ties this operation to the defect-type condition.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsDefectType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(JiraAlignIsDefectType.class)
public class JiraAlignListPriorityForDefectOptions extends ListFieldOptionsOperation {

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Returns an immutable list, so callers can't add to it. The same four entries come back
		// on every call, whatever the field.
		return ImmutableList.of(
				ValueWithLabel.create("1", "Resolve Immediately"),
				ValueWithLabel.create("2", "High Attention"),
				ValueWithLabel.create("3", "Normal"),
				ValueWithLabel.create("4", "Low")
		);
	}

	/**
	 * Id order keeps 1 through 4 in sequence. The fetched lists elsewhere are ordered by label
	 * instead.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}

}
