/*
 * Supplies the options for the hosting service field, one per hosting service enum value, sorted
 * by label with the custom option pushed to the end.
 */
package com.selvovo.connector.git;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.git.convert.hosting.GitHostingService;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class GitListHostingServicesOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		return ValueWithLabels.fromObjects(GitHostingService.values());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// The custom-last comparator runs first; when it returns 0 because neither option is
		// custom, the label comparison decides.
		return orderCustomLast().thenComparing(OptionsOrdering.byLabel());
	}

	private Comparator<ValueWithLabel> orderCustomLast() {
		// Returning 1 when o1 is custom puts the custom option after o2, and -1 when only o2 is
		// custom keeps it last from the other side.
		return (o1, o2) -> {
			if (isCustomOption(o1)) {
				return 1;
			}
			if (isCustomOption(o2)) {
				return -1;
			}
			return 0;
		};
	}

	private boolean isCustomOption(ValueWithLabel value) {
		// An option counts as custom when it equals the label-and-value form of the CUSTOM
		// constant.
		return value.equals(GitHostingService.CUSTOM.toValueWithLabel());
	}
}
