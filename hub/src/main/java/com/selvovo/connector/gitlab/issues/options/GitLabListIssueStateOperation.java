/*
 * Gives the fixed issue-state choices closed, opened and reopened, kept in the order listed.
 */
package com.selvovo.connector.gitlab.issues.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabListIssueStateOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// The values are the lowercase state keys; the labels are their capitalized forms.
		return ImmutableList.of(//
				ValueWithLabel.create("closed", "Closed"), //
				ValueWithLabel.create("opened", "Opened"), //
				ValueWithLabel.create("reopened", "Reopened"));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting is done, so callers see the list in the order given above.
		return OptionsOrdering.none();
	}
}
