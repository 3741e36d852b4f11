/*
 * Copies values from a source entity into a target entity whose schema may differ, pairing fields
 * by their standard field rather than by name. transform walks the target's schema, skips fields
 * it cannot or should not write, and finds the matching source field for each remaining one. For
 * each pair it gets a transformation builder from the registry, configures it if it needs
 * rich-text settings, creates the transformation, and writes the converted value into the target.
 * A missing person can be tolerated when the configuration allows it; every other reconciliation
 * failure propagates.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.transform.EntityTransformer;
import com.selvovo.hub.transform.EntityTransformerConfiguration;
import com.selvovo.hub.transform.PersonReconciliationException;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Copies fields between entities with similar (but not necessarily the same) schemas.
 * 
 */
@Component
public class DefaultEntityTransformer implements EntityTransformer {

    /**
     * The registry is obtained through a Provider and fetched again on every lookup, so
     * constructing this component does not force the registry to be built.
     */
    private final Provider<ValueTransformationRegistry> valueTransformationRegistryProvider;

    @Inject
    public DefaultEntityTransformer(Provider<ValueTransformationRegistry> valueTransformationRegistryProvider) {
        super();
        this.valueTransformationRegistryProvider = Preconditions.checkNotNull(valueTransformationRegistryProvider);
    }

    @Override
    public void transform(ValueTransformationContext parentContext, MutableEntity builder, Entity entity) {
        // Uses the default configuration, so rich-text settings and missing-person handling come
        // from EntityTransformerConfiguration.defaultConfiguration().
        transform(parentContext, builder, entity, EntityTransformerConfiguration.defaultConfiguration());
    }

    @Override
    public void transform(ValueTransformationContext parentContext, MutableEntity builder, Entity entity,
            EntityTransformerConfiguration configuration) {
        // parentContext is not checked here; it is only dereferenced when some field reaches copy,
        // so a null context fails only if at least one field qualifies.
        Preconditions.checkNotNull(builder);
        Preconditions.checkNotNull(entity);

        // Only writable target fields whose template names a standard field can be filled;
        // read-only fields and fields without a template or standard field keep whatever value the
        // builder already holds.
        for (Field<?> builderField : builder.getSchema().getFields()) {
            if (builderField.isReadOnly()) {
                continue;
            }
            FieldTemplate<?> fieldTemplate = builderField.getFieldTemplate();
            if (fieldTemplate == null) {
                continue;
            }
            StandardField standardField = fieldTemplate.getStandardField();
            if (standardField == null) {
                continue;
            }
            copy(parentContext, builder, builderField, entity, standardField, configuration);
        }
    }

    private <T> void copy(ValueTransformationContext parentContent, MutableEntity builder, Field<T> builderField,
            Entity entity, StandardField standardField, EntityTransformerConfiguration configuration) {
        // A null result means the source schema has no field for this standard field, and the
        // target field is left untouched rather than cleared.
        Field<?> entityField = entity.getSchema().getField(standardField);
        if (entityField == null) {
            return;
        }
        copy(parentContent, builder, builderField, entity, entityField, configuration);
    }

    private <T, S> void copy(ValueTransformationContext parentContent, MutableEntity builder, Field<T> builderField,
            Entity entity, Field<S> entityField, EntityTransformerConfiguration configuration) {
        // Each target field gets its own child context, so transformations that read the target's
        // original value see the value for this field.
        ValueTransformationContext context = parentContent.forChild(builder, builderField);
        ValueTransformation<S, T> transformation = findAndConfigureTransform(builderField, entityField, configuration);
        try {
            T value = transformation.transform(context, entity.getAttribute(entityField));
            builder.setAttribute(builderField, value);
        } catch (PersonReconciliationException e) {
            // The error is swallowed only when its cause is PersonNotFoundException and the
            // configuration ignores missing persons, and then setAttribute is skipped, so the
            // target keeps its prior value; any other cause, or the flag off, rethrows and stops
            // the remaining fields.
            if (e.getCause() instanceof PersonNotFoundException && configuration.isIgnoreMissingPersons()) {
                // ignore the problem. good enough.
            } else {
                throw e;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T, S> ValueTransformation<S, T> findAndConfigureTransform(Field<T> builderField, Field<S> entityField,
            EntityTransformerConfiguration configuration) {
        ValueTransformationRegistry transformationRegistry = valueTransformationRegistryProvider.get();

        // If the registry has no builder for this source and target pair, checkNotNull throws
        // NullPointerException, which aborts the whole transform instead of skipping the field.
        ValueTransformationBuilder<?, S, T> transformationBuilder = Preconditions.checkNotNull(transformationRegistry
                .getTransformationBuilder(entityField, builderField));

        // Only builders whose configuration type is exactly RichTextTransformationConfiguration
        // receive settings here; builders that expect any other configuration type are created
        // without being configured.
        if (RichTextTransformationConfiguration.class.equals(transformationBuilder.getConfigurationType())) {
            configure((ValueTransformationBuilder<RichTextTransformationConfiguration, S, T>) transformationBuilder,
                    configuration.getRichTextTransformationConfiguration());
        }

        // A new transformation is created for every field copy, so configured state is not shared
        // between fields or calls.
        return transformationBuilder.create();
    }

    /**
     * The cast to C is unchecked; it holds only because the caller first compares the builder's
     * configuration type with the type of the object it passes.
     */
    private <C, T, S> void configure(ValueTransformationBuilder<C, T, S> transformationBuilder, Object configuration) {
        transformationBuilder.configure((C) configuration);
    }
}
