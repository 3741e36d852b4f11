/*
 * Turns changed artifact fields into custom-field DiffGram rows for one task. The injected
 * conversion turns each field into a row. Each row is then completed with a running change id, the
 * task uid, the modified flag and a field uid, which is taken from an existing row with the same
 * property id or freshly generated. Rows that match existing ones are built first, and the counter
 * lives on the instance, so the order of calls fixes every id.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Has to do everything in an intended order
 */
public class TaskCustomFieldsBuilder {
    /**
     * Incremented before each use, so the first row gets 1. It is never reset and keeps counting
     * across calls to buildChangedFields and beforeField on the same builder.
     */
    private int changeId;
    private final UUID taskUid;
    private final ArtifactDelta delta;
    private final ToModelValueConversion conversion;

    public TaskCustomFieldsBuilder(ArtifactDelta delta, ToModelValueConversion conversion, UUID taskUid) {
        this.delta = delta;
        this.conversion = conversion;
        this.taskUid = taskUid;
    }

    public List<TaskCustomFields> buildChangedFields(List<Field<?>> fields,
            List<TaskCustomFields> filteredTaskCustomFields) {
        // Two passes put matched fields ahead of new ones while each group keeps its input order.
        // For example, with A matched, B new and C matched, A gets id 1, C gets 2 and B gets 3.
        List<TaskCustomFields> result = new ArrayList<TaskCustomFields>();
        result.addAll(fields.stream().filter(field -> hasBeforeValue(field, filteredTaskCustomFields))//
                .map(filteredField -> updateField(filteredField, filteredTaskCustomFields))//
                .collect(Collectors.toList()));
        result.addAll(fields.stream().filter(field -> !hasBeforeValue(field, filteredTaskCustomFields))//
                .map(filteredField -> updateField(filteredField, filteredTaskCustomFields))//
                .collect(Collectors.toList()));
        return result;
    }

    private TaskCustomFields updateField(Field<?> customField, List<TaskCustomFields> filteredTaskCustomFields) {
        // A null conversion result throws NullPointerException with a message naming the field.
        TaskCustomFields taskCustomFields = Preconditions.checkNotNull(
                conversion.convertValueOf(customField).to(TaskCustomFields.class),
                "Cannot write empty value to " + customField.logIdentity());
        completeCustomFields(customField, filteredTaskCustomFields, taskCustomFields);
        return taskCustomFields;
    }

    private void completeCustomFields(Field<?> customField, List<TaskCustomFields> filteredTaskCustomFields,
            TaskCustomFields taskCustomFields) {
        Optional<TaskCustomFields> found = tryFindTaskCustomFieldWithInternalName(filteredTaskCustomFields, customField);
        // A matched field keeps the found row's custom field uid, and an unmatched field gets a
        // random one.
        UUID customFieldUid = found.isPresent() ? found.get().getCustomFieldUid() : UUID.randomUUID();
        taskCustomFields.setModified();
        taskCustomFields.setId(++changeId);
        taskCustomFields.setCustomFieldUid(customFieldUid);
        taskCustomFields.setTaskUid(this.taskUid);
    }

    public boolean hasBeforeValue(Field<?> customField, List<TaskCustomFields> filteredTaskCustomFields) {
        return tryFindTaskCustomFieldWithInternalName(filteredTaskCustomFields, customField).isPresent();
    }

    /**
     * Converts the field's original value from the delta instead of its new value, then completes
     * the row like any other, which also uses up one change id.
     */
    public <T> TaskCustomFields beforeField(Field<T> customField, List<TaskCustomFields> filteredTaskCustomFields) {
        TaskCustomFields taskCustomFields = Preconditions.checkNotNull(conversion
                .convert(customField, delta.getChangedFieldOriginalValue(customField)).to(TaskCustomFields.class));
        completeCustomFields(customField, filteredTaskCustomFields, taskCustomFields);
        return taskCustomFields;
    }

    private static Optional<TaskCustomFields> tryFindTaskCustomFieldWithInternalName(
            List<TaskCustomFields> taskCustomFields, Field<?> customField) {
        return findTaskCustomFieldWithInternalName(taskCustomFields,
                customField.getPropertyChecked(ProjectServerCustomFields.CUSTOM_FIELD_ID));
    }

    /**
     * Compares the lowercase string form of each row's property uid with the property value, so
     * the match is case-sensitive. The first match wins, and an empty list gives absent.
     */
    private static Optional<TaskCustomFields> findTaskCustomFieldWithInternalName(List<TaskCustomFields> taskCustomFields,
            String internalName) {
        for (TaskCustomFields taskCustomField : taskCustomFields) {
            if (taskCustomField.getMdPropUid().toString().equals(internalName)) {
                return Optional.of(taskCustomField);
            }
        }
        return Optional.absent();
    }
}
