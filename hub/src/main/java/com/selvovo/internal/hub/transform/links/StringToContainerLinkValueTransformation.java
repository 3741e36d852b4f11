/*
 * Turns a label string into one ContainerLink for the field being written, by listing every
 * container reachable for that field and keeping the one whose summary equals the string.
 * transform needs a target carrying both a field and an artifact. It builds a Containment from the
 * target entity's attributes, walks the container tree depth-first, and fails with a validation
 * exception on zero or several matches. Blank input yields null. The reverse direction pairs this
 * class with ContainerLinkToStringValueTransformation inside a single-to-multi wrapper.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class StringToContainerLinkValueTransformation
        extends AbstractValueTransformation<String, ContainerLink> {

    private final Logger logger = LoggerFactory.getLogger(StringToContainerLinkValueTransformation.class);
    private final Provider<ArtifactServiceLocator> artifactServiceLocator;

    @Inject
    public StringToContainerLinkValueTransformation(Provider<ArtifactServiceLocator> artifactServiceLocator) {
        // The arguments are the transformation id, its display name, and the source and target
        // value types.
        super("label-string-to-container-link", "String to Container (by Label)", ValueType.create(String.class),
                ValueType.create(ContainerLink.class));
        this.artifactServiceLocator = artifactServiceLocator;
    }

    @SuppressWarnings("null")
    @Override
    @Nullable
    public ContainerLink transform(ValueTransformationContext context, @Nullable String value) {
        // Null or whitespace-only input gives no link instead of a validation error.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // Without a target field and artifact there is nothing to list containers for, so the
        // result is null rather than an error.
        if (!context.getTarget().isPresent() || !context.getTarget().get().getField().isPresent()
                || !context.getTarget().get().getArtifact().isPresent()) {
            return null;
        }

        EntityContext entityContext = context.getTarget().get();
        Field<?> field = entityContext.getField().get();
        // The container listing below is given this Containment in place of the raw entity, so it
        // sees the entity's copied attribute values.
        Containment containment = getContainment(entityContext);

        List<ContainerLink> containers = listContainerLinks(field, containment, getArtifactService(entityContext));

        // The match is exact and case-sensitive, and the value is not trimmed: " Inbox" does not
        // match "Inbox", even though the blank check above trims.
        List<ContainerLink> matchingContainers = containers.stream()
                .filter(container -> value.equals(container.getSummary())).collect(Collectors.toList());

        if (matchingContainers.isEmpty()) {
            // The available summaries are logged sorted and comma-joined, for example "Archive,
            // Inbox".
            logger.trace("No container found for field \"{}\" with label \"{}\". Available containers: {}",
                    field.getLabel(), value,
                    containers.stream()
                            .map(ContainerLink::getSummary)
                            .sorted()
                            .collect(Collectors.joining(", ")));
            // toException builds the exception, and this line throws it.
            throw ValidationStatus.builder()
                    .add("No container found for field \"{0}\" with label \"{1}\"", field.getLabel(), value)
                    .toException();
        }

        // Summaries are compared across the whole tree, so two "Inbox" containers under different
        // parents make the label ambiguous.
        if (matchingContainers.size() > 1) {
            throw ValidationStatus.builder()
                    .add("Multiple containers for field \"{0}\" match label \"{1}\"", field.getLabel(), value)
                    .toException();
        }

        // By this point exactly one container matched.
        return Iterables.getOnlyElement(matchingContainers);
    }

    /**
     * Copies every target field of the entity into a fresh schema scope, then creates the
     * Containment from that scope. The repository handle is assumed present.
     */
    private Containment getContainment(EntityContext entityContext) {
        ArtifactService artifactService = artifactServiceLocator.get()
                .getArtifactService(entityContext.getRepositoryHandle().get());
        ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();
        EntityAttributeCopier.from(entityContext.getEntity()).to(schemaScope).allTargetFields().copy();
        return artifactService.newContainment(schemaScope);
    }

    @Override
    public Optional<ValueTransformation<ContainerLink, List<String>>> getReverseTransformation() {
        // The reverse maps a ContainerLink back to a list of label strings.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new ContainerLinkToStringValueTransformation(this.artifactServiceLocator));
    }

    /**
     * Each root container is followed by its whole subtree, and all are flattened in order into
     * one list.
     */
    private List<ContainerLink> listContainerLinks(Field<?> field, Entity entity, ArtifactService artifactService) {
        return artifactService.listContainers(entity, field).stream()
                .flatMap(rootContainer -> listContainerLinks(entity, field, rootContainer, artifactService))
                .collect(Collectors.toList());
    }

    /**
     * Pre-order walk with one listContainers call per node, so cost grows with tree size. A root R
     * with children A (with child A1) and B yields R, A, A1, B.
     */
    private Stream<ContainerLink> listContainerLinks(Entity entity, Field<?> field, ContainerLink parent,
            ArtifactService artifactService) {
        List<ContainerLink> childContainers = artifactService.listContainers(entity, field, parent);

        return Streams.concat(Stream.of(parent),
                childContainers.stream()
                        .flatMap(child -> listContainerLinks(entity, field, child, artifactService)));
    }

    /**
     * Resolves the service on each call, using the context's repository handle.
     */
    private ArtifactService getArtifactService(EntityContext context) {
        return this.artifactServiceLocator.get().getArtifactService(context.getRepositoryHandle().get());
    }
}
