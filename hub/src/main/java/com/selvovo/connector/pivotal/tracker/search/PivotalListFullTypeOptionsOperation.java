/*
 * Offers the artifact type options of the parent operation plus Task. Also holds the type
 * constants that the schema and search code compare against.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.options.PivotalListTypeWithoutTaskOptionsOperation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalListFullTypeOptionsOperation extends PivotalListTypeWithoutTaskOptionsOperation {
    /**
     * Pivotal values and display labels of the four types. Code elsewhere compares these with
     * equals to choose fields and requests.
     */
    public static final ValueWithLabel STORY_TYPE = ValueWithLabel.create("stories", "Story");
    public static final ValueWithLabel EPIC_TYPE = ValueWithLabel.create("epics", "Epic");
    public static final ValueWithLabel RELEASE_TYPE = ValueWithLabel.create("releases", "Release");
    public static final ValueWithLabel TASK_TYPE = ValueWithLabel.create("tasks", "Task");

    @Blocking
    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<ValueWithLabel> options = new ArrayList<>();
        // The parent's options are copied first, so Task is always last.
        options.addAll(super.listOptions(field));
        options.add(TASK_TYPE);
        return options;
    }

}
