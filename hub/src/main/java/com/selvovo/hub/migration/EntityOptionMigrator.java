/*
 * Brings the option values stored on an entity's select fields up to date with the options the
 * provider currently lists. The public updateOptions visits each schema field that has options and
 * is not empty. It lists that field's options and replaces each stored ValueWithLabel with the
 * listed option that has the same id, keeping the stored value when the lookup finds none. Listing
 * falls back to Options.create() in two cases: when a dependency holds a value outside its own
 * options, or when the provider throws ArtifactNotFoundException, ValidationException or
 * OptionNotFoundException.
 */
package com.selvovo.hub.migration;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.toList;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EntityOptionMigrator {

    private final Logger logger;

    @Inject
    protected EntityOptionMigrator() {
        // Injection uses this constructor, which delegates with a logger for this class.
        this(LoggerFactory.getLogger(EntityOptionMigrator.class));
    }

    EntityOptionMigrator(Logger logger) {
        this.logger = checkNotNull(logger);
    }

    public <T extends MutableEntity> void updateOptions(OptionsProvider optionsProvider, T entity) {
        checkNotNull(optionsProvider, "Must provide an optionsProvider");
        checkNotNull(entity, "Must provide an entity");
        // Fields without options are skipped, and each remaining field is updated in place on the
        // same entity.
        entity.getSchema().getFields().stream().filter(Field::hasOptions)
                .forEach(field -> updateOptions(optionsProvider, entity, field));
    }

    private <T extends MutableEntity> void updateOptions(OptionsProvider optionsProvider, T entity,
            Field<?> field) {
        // An empty attribute has nothing to remap, so its options are never listed.
        if (entity.isAttributeEmpty(field)) {
            return;
        }

        Options options = listOptionsSafely(optionsProvider, entity, field);

        // A field whose type is ValueWithLabel is single-select, and one whose component type is
        // ValueWithLabel holds a list; any other field with options throws IllegalStateException
        // after its options have already been listed.
        if (ValueWithLabel.class.equals(field.getType())) {
            updateSingleSelectOptions(entity, field, options);
        } else if (ValueWithLabel.class.equals(field.getComponentType())) {
            updateMultiSelectOptions(entity, field, options);
        } else {
            throw new IllegalStateException(field.toString());
        }
    }

    private <T extends MutableEntity> Options listOptionsSafely(OptionsProvider optionsProvider, T entity,
            Field<?> field) {
        try {
            // The dependency checks run inside the try, so provider exceptions raised while
            // listing parent options also fall back rather than propagate.
            if (!entityIsValid(entity, field, optionsProvider)) {
                logger.trace(MessageFormat.format("An option on entity is invalid. Cannot list options for field: {0}.",
                        field.logIdentity()));
                return Options.create();
            }
            // A null result from the provider throws NullPointerException, which the catch below
            // does not cover.
            return checkNotNull(optionsProvider.listOptions(entity, field));
        } catch (ArtifactNotFoundException | ValidationException | OptionNotFoundException e) {
            logger.trace(MessageFormat.format("Cannot list options for field: {0}: {1}", field.logIdentity(),
                    e.getMessage()), e);
            return Options.create();
        }
    }

    /**
     * The entity is valid for the field when every field it depends on is either empty or holds a value that is
     * among the options listed for that dependency.
     */
    private boolean entityIsValid(MutableEntity entity, Field<?> field, OptionsProvider optionsProvider) {
        return field.dependencies().stream().allMatch(parentField -> {
            Options parentOptions = optionsProvider.listOptions(entity, parentField);
            // Each dependency is read as a single ValueWithLabel value.
            ValueWithLabel parentOption = (ValueWithLabel) entity.getAttribute(parentField);
            return parentOption == null || parentOptions.getValueById(parentOption.getId()) != null;
        });
    }

    private <T extends MutableEntity> void updateSingleSelectOptions(T entity, Field<?> field, Options options) {
        @SuppressWarnings("unchecked")
        Field<ValueWithLabel> singleSelectField = (Field<ValueWithLabel>) field;
        // For example, a stored value with id 7 and an old label becomes the listed option with id
        // 7 and its current label.
        entity.setAttribute(singleSelectField,
                optionMapper(options).apply(entity.getAttributeChecked(singleSelectField)));
    }

    private <T extends MutableEntity> void updateMultiSelectOptions(T entity, Field<?> field, Options options) {
        @SuppressWarnings("unchecked")
        Field<List<ValueWithLabel>> multiSelectField = (Field<List<ValueWithLabel>>) field;
        // Elements are mapped one by one, so the list keeps its order and length.
        List<ValueWithLabel> newValues =
                entity.getAttributeChecked(multiSelectField).stream().map(optionMapper(options)).collect(toList());
        entity.setAttribute(multiSelectField, newValues);
    }

    private Function<ValueWithLabel, ValueWithLabel> optionMapper(Options options) {
        // A null lookup result keeps the stored option unchanged.
        return option -> firstNonNull(options.getValueById(option.getId()), option);
    }

}
