/*
 * Offers a fixed two-entry choice between feed comments and case comments, each option's value
 * being the comment type's object name and its label the comment type's label.
 */
package com.selvovo.connector.salesforce.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.schema.SalesforceCommentType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Case Comment object or feed comment
 */
public class SalesforceListCaseCommentTypesOperation extends ListFieldOptionsOperation {

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // Feed comment is listed first, then case comment; the field argument is ignored, so every
        // field bound to this operation gets the same list.
        return ImmutableList.of(
                ValueWithLabel.create(SalesforceCommentType.FEED_COMMENT.getObjectName(),
                        SalesforceCommentType.FEED_COMMENT.getLabel()),
                ValueWithLabel.create(SalesforceCommentType.CASE_COMMENT.getObjectName(),
                        SalesforceCommentType.CASE_COMMENT.getLabel()));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No reordering, so the options keep the order built above.
        return OptionsOrdering.none();
    }

}
