/*
 * Base for REST transformations that build an entity from a map, with W as the mutable working
 * type and T as the result type. Subclasses give the id, label and target type. This class
 * supplies the conversions from strings and numbers back into URIs, labelled values, dates,
 * numbers, booleans, rich text, persons and durations, and answers option lookups with the
 * artifact model service. registryBuilder() hands out the builder before create(), so code in this
 * package can add conversions first; valueTransformationRegistry() builds it unchanged.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.transform.MapToEntityTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import javax.inject.Provider;

public abstract class RestMapToEntityTransformation<W extends MutableEntity, T extends Entity> extends
        MapToEntityTransformation<W, T> {

    private final ArtifactModelService artifactModelService;
    private final Provider<ValueTransformationRegistryBuilderFactory> registryBuilderFactory;

    protected RestMapToEntityTransformation(String id, String label, ValueType<T> targetType,
            ArtifactModelService artifactModelService,
            Provider<ValueTransformationRegistryBuilderFactory> registryBuilderFactory) {
        super(id, label, targetType);
        this.artifactModelService = Preconditions.checkNotNull(artifactModelService);
        this.registryBuilderFactory = Preconditions.checkNotNull(registryBuilderFactory);
    }

    protected ValueTransformationRegistry valueTransformationRegistry() {
        return registryBuilder().create();
    }

    @Override
    protected OptionsProvider optionsProvider(ValueTransformationContext context) {
        // The context is ignored, so every lookup gets its options from the same artifact model
        // service.
        return artifactModelService;
    }

    /**
     * The builder comes back unbuilt, so the caller must call create(). Each call resolves the
     * provider again.
     */
    ValueTransformationRegistryBuilder registryBuilder() {

        // Numbers convert both ways between long and double, and either one can become a duration.
        return registryBuilderFactory
                .get()
                // Add copies of the defaults for all outbound transformations
                .createBuilder()
                .copyDefaults()
                .stringToUri()
                .stringToValueWithLabelByLabel()
                .stringToMultiValueWithLabelByLabel()
                .stringToDateIso8601()
                .stringToDouble()
                .stringToLong()
                .stringToBoolean()
                .stringLiteralToRichText()
                // Person is a special case, uses the "user id" as the key
                .addTransformation(StringToPersonHandleByIdValueTransformation.class)
                .addTransformation(MultiStringToMultiPersonHandleByIdValueTransformation.class).longToDouble()
                .longToDuration().doubleToLong().doubleToDuration();
    }

}
