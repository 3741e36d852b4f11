package com.selvovo.internal.hub.sync.services;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

// Service that updates single and multi-value select fields in a given ArtifactWorkingCopy.
// If a select field is not changed in the artifact working copy but depends on a changed select field,
// the method will set the same option as before for the newly updated options of the unchanged working copy.
@Component
class DependentSelectFieldUpdater {

    /**
     * Changed fields seed the set, and each dependent field updated is added to it, so fields
     * depending on it and coming later in the schema order are updated as well; earlier ones are
     * not revisited.
     */
    ArtifactWorkingCopy updateUnchangedDependentSelectFields(ArtifactWorkingCopy workingCopy,
            ArtifactService artifactService) {
        ArtifactDelta delta = workingCopy.toDelta();
        Set<Field<?>> changedSingleSelectFields = new HashSet<>(delta.getChangedFields());
        List<Field<?>> singleSelectFields = getSingleSelectFields(delta);
        singleSelectFields.forEach(field -> {
            if (!changedSingleSelectFields.contains(field) && dependsOnChangedField(field, changedSingleSelectFields)) {
                changedSingleSelectFields.add(field);
                updateWithNewValue(workingCopy, field, artifactService);
            }
        });
        return workingCopy;
    }

    private List<Field<?>> getSingleSelectFields(ArtifactDelta delta) {
        return delta.toArtifact().getSchema().getFields().stream()
                .filter(isSelectField())
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private void updateWithNewValue(ArtifactWorkingCopy workingCopy, Field<?> field,
            ArtifactService artifactService) {
        // An empty field has no selection to carry over.
        if (workingCopy.isAttributeEmpty(field)) {
            return;
        }
        Object originalValue = workingCopy.getAttributeChecked(field);
        Options optionsForNewDependencies = artifactService.listOptions(workingCopy, field);
        if (field.isMultiValue()) {
            setNewMultiSelectOption(workingCopy, (Field<List<ValueWithLabel>>) field, optionsForNewDependencies);
        } else {
            setNewSingleSelectOption(workingCopy, (Field<ValueWithLabel>) field, optionsForNewDependencies);
            // Wraps the single value so the exception always receives a list of original options.
            originalValue = ImmutableList.of(originalValue);
        }

        // If the field is empty now and is required, we should fail instead of potentially losing user data.
        // If it is not required, we let it pass.
        if (workingCopy.isAttributeEmpty(field) && (field.isRequired() || field.isRequiredIfNonEmpty())) {
            throw new DependendentUnchangedSelectUpdateException(field, (List<ValueWithLabel>) originalValue,
                    optionsForNewDependencies);
        }
    }

    /**
     * Sets null when no matching option exists in the new options.
     */
    private void setNewSingleSelectOption(ArtifactWorkingCopy workingCopy, Field<ValueWithLabel> singleSelectField,
            Options optionsForNewDependencies) {
        ValueWithLabel originalOption = workingCopy.getAttributeChecked(singleSelectField);
        ValueWithLabel newOption = getNewOption(optionsForNewDependencies, originalOption);
        workingCopy.setAttribute(singleSelectField, newOption);
    }

    private void setNewMultiSelectOption(ArtifactWorkingCopy workingCopy, Field<List<ValueWithLabel>> multiField,
            Options optionsForNewDependencies) {
        List<ValueWithLabel> originalOptions = workingCopy.getAttributeChecked(multiField);
        List<ValueWithLabel> newOptions = new ArrayList<>();
        // Options with no match are dropped, so the list may shrink or end empty.
        for (ValueWithLabel originalOption : originalOptions) {
            ValueWithLabel newOption = getNewOption(optionsForNewDependencies, originalOption);
            if (newOption != null) {
                newOptions.add(newOption);
            }
        }
        workingCopy.setAttribute(multiField, newOptions);
    }

    /**
     * Matches by unique label; when the label lookup throws, falls back to the same id with the
     * same label, otherwise null.
     */
    private @Nullable ValueWithLabel getNewOption(Options optionsForNewDependencies, ValueWithLabel originalOption) {
        try {
            return optionsForNewDependencies.getUniqueValueByLabel(originalOption.getLabel());
        } catch (IllegalStateException e) {
            // if the value is still present with the same ID and the same label, use it as fallback
            return Optional
                    .ofNullable(optionsForNewDependencies.getValueById(originalOption.getId()))
                    .filter(valueById -> valueById.getLabel().equals(originalOption.getLabel()))
                    .orElse(null);
        }
    }

    private boolean dependsOnChangedField(Field<?> field, Set<Field<?>> changedSingleSelectFields) {
        return changedSingleSelectFields.contains(field.dependsOn());
    }

    /**
     * Single selects have ValueWithLabel as type; multi selects have it as component type.
     */
    private Predicate<Field<?>> isSelectField() {
        return field -> ValueWithLabel.class.equals(field.getType())
                || ValueWithLabel.class.equals(field.getComponentType());
    }

}
