/*
 * Adds a Task type to the request type options from the parent class. TASK_TYPE carries a
 * "Supertype" property set to "Task". Other operations compare an artifact's type with TASK_TYPE
 * to decide whether to treat it as a task.
 */
package com.selvovo.connector.hp.ppm.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the request types together with the Task type.
 */
public class HpPpmTypeOptionsOperation extends HpPpmRequestTypeOptionsOperation {
    public final static String SUPERTYPE = "Supertype";
    public static final String PROJECT_REQUEST = "ProjectRequest";
    private static final String TASK = "Task";
    /**
     * TASK_PROPERTIES must stay above TASK_TYPE: static fields are set in textual order, so moving
     * it below would pass null to ValueWithLabel.create.
     */
    private static final Map<String, String> TASK_PROPERTIES = createSupertypeProperty(TASK);

    /**
     * Each call returns a new mutable map holding just one entry, SUPERTYPE mapped to the given
     * value.
     */
    public static Map<String, String> createSupertypeProperty(String supertype) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(SUPERTYPE, supertype);
        return properties;
    }

    public final static ValueWithLabel TASK_TYPE = ValueWithLabel.create(TASK, TASK, TASK_PROPERTIES);

    @Blocking
    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The parent is declared @Nullable, so checkNotNull narrows the result; add works only
        // because the parent returns a mutable list.
        List<ValueWithLabel> types = Preconditions.checkNotNull(super.listOptions(field));
        types.add(TASK_TYPE);
        return types;
    }

}
