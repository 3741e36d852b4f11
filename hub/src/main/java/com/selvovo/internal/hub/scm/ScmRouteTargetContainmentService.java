/*
 * Works out the container links a new artifact in a collection partition would get, starting from
 * a blank working copy for that partition. getContainerAttributes finds the single required leaf
 * container-link field. It copies the referenced artifact's container links in, then asks the
 * repository's artifact service for the valid containers. It stores the chosen link on the working
 * copy and reads every container-link field of the containment schema back from that copy. Fields
 * are matched between the containment schema and the working copy's schema by equivalence, not
 * identity.
 */
package com.selvovo.internal.hub.scm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.scm.exceptions.NoValidContainerException;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Service that determines the container attributes of SCM route targets.
 */
@Component
public class ScmRouteTargetContainmentService {

    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final HubContextService contextService;

    @Inject
    ScmRouteTargetContainmentService(CollectionPartitionArtifactService collectionPartitionArtifactService,
            ArtifactServiceLocator artifactServiceLocator, HubContextService contextService) {
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
        this.artifactServiceLocator = artifactServiceLocator;
        this.contextService = contextService;
    }

    public List<ContainerAttribute> getContainerAttributes(Optional<Artifact> referencedArtifact,
            Schema containmentSchema, CollectionPartition collectionPartition, Integration integration) {
        ArtifactWorkingCopy targetArtifactWorkingCopy = collectionPartitionArtifactService.newArtifactWorkingCopy(collectionPartition);
        // A schema with no field of exactly type ContainerLink needs no containment, so an empty
        // list is returned before any lookup.
        if (hasNoContainerLinks(targetArtifactWorkingCopy))
            return ImmutableList.of();

        // Example: if required container-link fields A and B exist and B is among A's dependent
        // fields in the containment schema, A is dropped because it has a required dependent,
        // leaving B as the leaf.
        List<Field<ContainerLink>> requiredLeafContainerLinkFields = getRequiredLeafContainerLinkFields(
                containmentSchema, targetArtifactWorkingCopy);

        // Zero or several leaves throw IllegalStateException, since only one leaf link is chosen
        // below.
        Preconditions.checkState(requiredLeafContainerLinkFields.size() == 1,
                "Must have exactly one leaf container link field.");
        Field<ContainerLink> leafContainerLinkField = requiredLeafContainerLinkFields.get(0);

        ContainerLink validContainerLink = getValidContainerLink(targetArtifactWorkingCopy, leafContainerLinkField,
                referencedArtifact, collectionPartition, integration);
        // Setting the leaf before the final read makes the returned attributes reflect the chosen
        // link, alongside any links copied from the referenced artifact.
        targetArtifactWorkingCopy.setAttribute(leafContainerLinkField, validContainerLink);

        // Iterates the containment schema's fields but reads values from the working copy; unset
        // optional fields are dropped and unset required ones throw.
        return FieldIterable.from(containmentSchema).type(ContainerLink.class).stream()
                .map(toContainerAttribute(targetArtifactWorkingCopy)).flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    private ContainerLink getValidContainerLink(ArtifactWorkingCopy targetArtifactWorkingCopy,
            Field<ContainerLink> leafContainerLinkField, Optional<Artifact> referencedArtifact,
            CollectionPartition collectionPartition, Integration integration) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(collectionPartition
                .getRepositoryHandle());

        // Copying must happen before listContainers and before the current link is read, so both
        // see the referenced artifact's containment; an empty Optional copies nothing.
        copyContainerLinkFields(referencedArtifact, targetArtifactWorkingCopy);

        List<ContainerLink> validLeafContainerLinks = artifactService.listContainers(targetArtifactWorkingCopy,
                leafContainerLinkField);
        // Throws when the list is empty, which also keeps the get(0) below from failing.
        validateLeafContainerLinks(validLeafContainerLinks, leafContainerLinkField,
                collectionPartition.getRepositoryHandle(), integration);

        // Keep the current link if it is one of the valid ones, otherwise fall back to the first valid link
        ContainerLink currentLink = targetArtifactWorkingCopy.getAttribute(leafContainerLinkField);
        if (currentLink != null) {
            if (validLeafContainerLinks.contains(currentLink)) {
                return currentLink;
            }
        }

        // Example: with valid links [L1, L2], a current link of L2 returns L2, while a current
        // link of null or L3 returns L1.
        return validLeafContainerLinks.get(0);
    }

    private void copyContainerLinkFields(Optional<Artifact> referencedArtifact,
            ArtifactWorkingCopy targetArtifactWorkingCopy) {
        // Only fields of type ContainerLink in the referenced artifact's own schema are copied.
        referencedArtifact.ifPresent(ra -> EntityAttributeCopier.from(ra).to(targetArtifactWorkingCopy)
                .sourceFields(FieldIterable.from(ra).type(ContainerLink.class).toList()).copy());
    }

    private void validateLeafContainerLinks(List<ContainerLink> validLeafContainerLinks,
            Field<ContainerLink> leafContainerLinkField, ArtifactRepositoryHandle repositoryHandle,
            Integration integration) {
        if (validLeafContainerLinks.isEmpty()) {
            throw new NoValidContainerException(leafContainerLinkField, repositoryHandle,
                    contextService.create(integration));
        }
    }

    private boolean hasNoContainerLinks(ArtifactWorkingCopy targetArtifactWorkingCopy) {
        // Uses exact class equality, so a field whose type is a subclass of ContainerLink does not
        // count.
        return targetArtifactWorkingCopy.getSchema().getFields().stream().noneMatch(isFieldTypeContainerLink());
    }

    private ContainerAttribute newContainerAttribute(Field<ContainerLink> field, ContainerLink value) {
        return new ContainerAttribute(FieldDescriptor.from(field), value);
    }

    private List<Field<ContainerLink>> getRequiredLeafContainerLinkFields(Schema containmentSchema,
            ArtifactWorkingCopy targetArtifactWorkingCopy) {
        return FieldIterable.from(targetArtifactWorkingCopy).type(ContainerLink.class)
                .filter(FieldPredicates.required()).stream().map(toEquivalentField(containmentSchema))
                .filter(hasNoRequiredContainerLinkChildFields(containmentSchema, targetArtifactWorkingCopy))
                .map(castFieldContainerLink()).collect(Collectors.toList());
    }

    private Predicate<? super Field<?>> hasNoRequiredContainerLinkChildFields(Schema containmentSchema,
            ArtifactWorkingCopy targetArtifactWorkingCopy) {
        // Looks up the fields dependent on f in the containment schema, maps each container-link
        // one to the target schema, and rejects f if any of them is required.
        return f -> containmentSchema.findDependentFields(f).stream().filter(isFieldTypeContainerLink())
                .map(toEquivalentField(targetArtifactWorkingCopy.getSchema())).noneMatch(Field::isRequired);
    }

    private Function<? super Field<ContainerLink>, ? extends Optional<ContainerAttribute>> toContainerAttribute(
            ArtifactWorkingCopy targetArtifactWorkingCopy) {
        return f -> {
            // A null attribute becomes an empty Optional, which the caller flattens away unless
            // the field is required.
            Optional<ContainerAttribute> containerAttribute = Optional
                    .ofNullable(targetArtifactWorkingCopy.getAttribute(f)).map(
                            value -> newContainerAttribute(f, value));
            if (f.isRequired() && !containerAttribute.isPresent()) {
                throw new ValidationException(ValidationStatus.builder()
                        .add("Field {0} is required to have a value.", f.logIdentity()).create());
            }
            return containerAttribute;
        };
    }

    @SuppressWarnings("unchecked")
    private Function<? super Field<?>, ? extends Field<ContainerLink>> castFieldContainerLink() {
        // Unchecked cast; generics are erased, so no type check happens at this point.
        return f -> (Field<ContainerLink>) f;
    }

    private Predicate<? super Field<?>> isFieldTypeContainerLink() {
        return f -> f.getType().equals(ContainerLink.class);
    }

    private Function<? super Field<?>, Field<?>> toEquivalentField(Schema schema) {
        // get() throws NoSuchElementException when the schema has no equivalent field, so every
        // field mapped here must exist in both schemas; findAny picks any one if several are
        // equivalent.
        return f -> schema.getFields().stream().filter(f2 -> f2.equivalent(f)).findAny().get();
    }
}
