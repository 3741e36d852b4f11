/*
 * Resolves the artifact a handle-based container link targets and returns that artifact's standard
 * location field as a URI. The superclass receives the field, the result type and a provider for
 * the artifact provider, and getStandardField performs the lookup for a target handle. A null
 * input returns null. A link without a target fails with IllegalArgumentException.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class HandleBasedContainerLinkToUriValueTransformation
        extends AbstractArtifactHandleToEntityFieldValueTransformation<ContainerLink, URI> {

    @Inject
    HandleBasedContainerLinkToUriValueTransformation(Provider<ArtifactProvider> artifactProvider) {
        // A Provider is passed instead of an ArtifactProvider, so obtaining the artifact provider
        // is left to the superclass.
        super("handle-based-container-link-to-url", "Container to URL", ContainerLink.class, URI.class,
                StandardFields.LOCATION, artifactProvider);
    }

    @Override
    public @Nullable URI transform(ValueTransformationContext context, @Nullable ContainerLink value)
            throws ValidationException {
        if (value == null) {
            return null;
        }

        // The message spells out the id as literal text rather than using getId(), so it must be
        // kept in step with the id passed to super.
        checkArgument(
                value.getTarget() != null,
                MessageFormat
                        .format("handle-based-container-link-to-url transformation can only be used with handle based container links. Current value {0} does not have a target.",
                                value));

        // The preceding checkArgument guarantees a target, so checkNotNull here only satisfies the
        // null annotations.
        return getStandardField(checkNotNull(value.getTarget()));
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate( //
                sourceFields, targetFields, (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased()
                        .test(sourceField));
    }
}
