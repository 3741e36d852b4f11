/*
 * Lists the artifact type options: one entry for each RemedySoapType name, followed by a "Task"
 * entry, built into an immutable list. The result depends on neither the field nor any server
 * call, and getOptionsOrdering asks for ordering by id.
 */
package com.selvovo.connector.bmc.remedy.schema.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyTypeOptionsOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		ImmutableList.Builder<ValueWithLabel> typeOpts = ImmutableList.<ValueWithLabel> builder();
		for (RemedySoapType type : RemedySoapType.values()) {
			typeOpts.add(ValueWithLabel.create(type.getName()));
		}
		// Appended after the loop, so "Task" is the last entry in build order.
		addTaskIfRestApi(typeOpts);
		return typeOpts.build();
	}

	private void addTaskIfRestApi(ImmutableList.Builder<ValueWithLabel> typeOpts) {
		// add task, the one type we know of that is REST only
		typeOpts.add(ValueWithLabel.create("Task"));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}

}
