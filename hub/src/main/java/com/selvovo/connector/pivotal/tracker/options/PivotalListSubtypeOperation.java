/*
 * Chooses subtype options from the artifact type held in the operation context. A story offers
 * bug, chore and feature, and a release offers only release. Any other type, such as an epic, has
 * no subtypes and the call fails with a ConnectorException.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalListSubtypeOperation extends ListFieldOptionsOperation {

    private static final ValueWithLabel BUG_SUBTYPE = ValueWithLabel.create("bug", "Bug");

    private static final ValueWithLabel CHORE_SUBTYPE = ValueWithLabel.create("chore", "Chore");

    private static final ValueWithLabel FEATURE_SUBTYPE = ValueWithLabel.create("feature", "Feature");

    private static final ValueWithLabel RELEASE_SUBTYPE = ValueWithLabel.create("release", "Release");

    @Blocking
    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The type must already be in the context. It is compared by equals with the constants
        // from the full type list.
        ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);

        if (type.equals(PivotalListFullTypeOptionsOperation.STORY_TYPE)) {
            // These three come back sorted by label, giving Bug, Chore, Feature.
            return ImmutableList.of(BUG_SUBTYPE, CHORE_SUBTYPE, FEATURE_SUBTYPE);
        }
        if (type.equals(PivotalListFullTypeOptionsOperation.RELEASE_TYPE)) {
            return ImmutableList.of(RELEASE_SUBTYPE);
        }

        // The message uses the type's label, so an epic type gives "No subtypes found for type"
        // followed by that label.
        throw new ConnectorException("No subtypes found for type " + type.getLabel());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Sorting matters only for the story case, since the release case has a single option.
        return OptionsOrdering.byLabel();
    }

}
