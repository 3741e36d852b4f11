/*
 * Supplies the fixed choices for the artifact type field, issue and epic, listed in that order
 * with no sorting applied.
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

public class GitLabListArtifactTypesOperation extends ListFieldOptionsOperation {

    public static final ValueWithLabel ISSUE = ValueWithLabel.create("issue", "Issue");
    public static final ValueWithLabel EPIC = ValueWithLabel.create("epic", "Epic");

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // Each call builds an immutable list with the same two entries, so callers cannot add to
        // it.
        return ImmutableList.of(ISSUE, EPIC);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
    	
        // none() keeps the list order, so Issue stays above Epic.
        return OptionsOrdering.none();
    }
}
