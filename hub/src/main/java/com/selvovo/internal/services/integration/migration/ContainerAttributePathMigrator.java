/*
 * Works out whether a container path stored for a collection partition, ordered from the top
 * container down, still resolves under the partition's current containment, and replaces it only
 * when it does not. The path is kept if the schema is unchanged, if the path is empty, or if every
 * step still lists its container. Otherwise a depth-first search runs from the top-level container
 * fields down through dependent fields until it reaches a container whose link equals the last
 * attribute's link. The containment fetched from the service serves as scratch state during both
 * the check and the search. Its container-link attributes are rewritten to scope each container
 * listing, and a child-to-parent map lets the search rebuild a branch's ancestor selections.
 */
package com.selvovo.internal.services.integration.migration;

import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifact.ContainmentPredicates;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.route.ContainerAttribute;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * This class migrates a proposed container attribute path for a collection to a legal path. It addresses the following
 * scenario:
 * <ul>
 * <li>A change to the containment structure results in containers moving. A proposed path may no longer exist. In this
 * case a search for a new path is performed. If the proposed path still exists then it is retained.
 * </ul>
 */
@Component
class ContainerAttributePathMigrator {

    /**
     * Looked up through get() at each use rather than held as a direct reference.
     */
    private final Provider<CollectionPartitionContainmentService> collectionPartitionContainmentService;
    /**
     * Supplies the filters that pick the fields a new-path search starts from.
     */
    private final ContainmentPredicates containmentPredicates;

    @Inject
    ContainerAttributePathMigrator(
            Provider<CollectionPartitionContainmentService> collectionPartitionContainmentService,
            ContainmentPredicates containmentPredicates) {
        this.collectionPartitionContainmentService = collectionPartitionContainmentService;
        this.containmentPredicates = containmentPredicates;
    }

    /**
     * Determine an appropriate new container attribute path given an old schema and paths within that schema.
     *
     * @param containerAttributes
     *            the old container attributes, that may no longer make sense in the newer version of the schema.
     * @param previousContainmentSchema
     *            the schema that the containerAttributes were associated with.
     * @param collectionPartition
     *            the collection partition that the container attributes pertain to.
     * @return a new path of container attributes consistent with the collection partition's current containment
     *         structure.
     */
    List<ContainerAttribute> migrateContainerAttributePath(List<ContainerAttribute> containerAttributes,
            Schema previousContainmentSchema, CollectionPartition collectionPartition) {
        // When no migration is needed, the caller gets back the very list it passed in.
        if (!containerAttributePathRequiresMigration(containerAttributes, previousContainmentSchema,
                collectionPartition)) {
            return containerAttributes;
        }
        return findNewPath(containerAttributes, collectionPartition);
    }

    /**
     * Gives the schema that the migration check compares against previousContainmentSchema.
     */
    Schema getContainmentSchema(CollectionPartition collectionPartition) {
        return getContainment(collectionPartition).getSchema();
    }

    private Containment getContainment(CollectionPartition partition) {
        return collectionPartitionContainmentService.get().getContainment(partition);
    }

    private boolean containerAttributePathRequiresMigration(List<ContainerAttribute> containerAttributes,
            Schema previousContainmentSchema, CollectionPartition partition) {
        // Only one containment is fetched for the whole check, so attributes set on it while
        // checking earlier steps are still present when later steps are checked.
        Containment containment = getContainment(partition);
        // if the schema is the same, return, no need to migrate.
        if (containment.getSchema().equals(previousContainmentSchema)) {
            // Equal schemas end the check before any path step is examined, so a path is kept
            // whenever the schema is unchanged.
            return false;
        }
        // No previous containment to analyze
        if (containerAttributes.isEmpty()) {
            // Must come before pathStillExists, which reads index 0 and would fail on an empty
            // list.
            return false;
        }
        return !pathStillExists(partition, containerAttributes, 0, containment);
    }

    /**
     * Checks steps from containerIndex to the end and stops at the first step that fails, because
     * of the short-circuit and. For a three-step path it checks index 0, then 1, then 2.
     */
    private boolean pathStillExists(CollectionPartition partition, List<ContainerAttribute> containerAttributes,
            int containerIndex, Containment containment) {
        ContainerAttribute currentAttribute = containerAttributes.get(containerIndex);
        if (containerAttributes.size() - 1 == containerIndex) {
            // The last step has nothing after it to recurse into.
            return matchesCurrentLink(partition, currentAttribute, containerIndex, containerAttributes, containment);
        }
        return matchesCurrentLink(partition, currentAttribute, containerIndex, containerAttributes, containment)
                && pathStillExists(partition, containerAttributes, containerIndex + 1, containment);
    }

    /**
     * A step matches when its field still resolves, every required dependency of that field has a
     * value, and the service's listing for that field contains the step's link. The first step is
     * listed with no parent. Later steps first write each earlier step's link into the containment
     * so the listing is scoped by the ancestors.
     */
    private boolean matchesCurrentLink(CollectionPartition collectionPartition,
            ContainerAttribute currentAttribute, int containerIndex,
            List<ContainerAttribute> cotainerAttributes, Containment containment) {
        // A field that no longer exists under the current containment means the link is missing.
        if (!currentAttribute.getField().resolveWithin(containment).isPresent()) {
            return false;
        }
        Field<ContainerLink> containerField = resolveField(currentAttribute, containment);
        if (!allRequiredDependenciesSatisfied(containerField, containment)) {
            return false;
        }
        if (containerIndex == 0) {
            // A top-level step has no ancestors to scope by, so it is listed with no parent
            // container.
            return collectionPartitionContainmentService.get().listContainers(collectionPartition, containment,
                    containerField, Optional.<ContainerLink>empty()).contains(currentAttribute.getContainerLink());
        } else {
            for (ContainerAttribute parentAttribute : cotainerAttributes.subList(0, containerIndex)) {
                containment.setAttribute(resolveField(parentAttribute, containment), parentAttribute
                        .getContainerLink());
            }
            ContainerAttribute directParent = cotainerAttributes.get(containerIndex - 1);
            // The same field as the direct parent means the container is nested inside a container
            // of its own field. In that case the parent link is passed explicitly; otherwise
            // scoping relies on the attributes set above.
            if (containerField.equals(resolveField(directParent, containment))) {
                return collectionPartitionContainmentService.get().listContainers(collectionPartition, containment,
                        containerField, Optional.of(directParent.getContainerLink()))
                        .contains(currentAttribute.getContainerLink());
            } else {
                return collectionPartitionContainmentService.get().listContainers(collectionPartition, containment,
                        containerField, Optional.<ContainerLink>empty())
                        .contains(currentAttribute.getContainerLink());
            }
        }
    }

    /**
     * True when every dependency is optional or already has a value in the containment; a field
     * with no dependencies always passes.
     */
    private boolean allRequiredDependenciesSatisfied(Field<?> containerField, Containment containment) {
        List<Field<?>> dependencies = containerField.dependencies();
        return dependencies.stream().allMatch(field -> !field.isRequired() || !containment.isAttributeEmpty(field));
    }

    /**
     * Searches for the last attribute of the old path, comparing links only and not fields. If
     * nothing is found, the old path is returned unchanged.
     */
    private List<ContainerAttribute> findNewPath(List<ContainerAttribute> containerAttributes,
            CollectionPartition collectionPartition) {
        Containment containment = getContainment(collectionPartition);
        ContainerAttribute attributeToFind = containerAttributes.get(containerAttributes.size() - 1);
        List<ContainerAttribute> newPathToRoot = new ArrayList<>();
        Map<ContainerAttribute, ContainerAttribute> dependencyMap = new HashMap<>();
        if (!getNewPathToRoot(collectionPartition, attributeToFind, Optional.empty(), newPathToRoot, containment,
                dependencyMap)) {
            // no path found, that's just odd.
            return containerAttributes;
        }
        // The search appends the deepest attribute first as its recursion unwinds, so the list is
        // reversed to run from the top container down.
        Collections.reverse(newPathToRoot);
        return newPathToRoot;
    }

    /**
     * Depth-first search that returns true once the current attribute's link equals the target
     * link. Before recursing, it records each child's parent in dependencyMap so the child's
     * listings can be scoped. On success, each level appends the child it descended into. For
     * example, with top container A holding target B: the call with no attribute explores A, the
     * call for A explores B, and the call for B returns true. The call for A then adds B and the
     * top call adds A, giving [B, A].
     */
    private boolean getNewPathToRoot(CollectionPartition partition, ContainerAttribute attributeToFind,
            Optional<ContainerAttribute> currentAttribute, List<ContainerAttribute> newPathToRoot,
            Containment containment, Map<ContainerAttribute, ContainerAttribute> dependencyMap) {
        if (currentAttribute.isPresent()
                && currentAttribute.get().getContainerLink().equals(attributeToFind.getContainerLink())) {
            return true;
        }
        // Collects the children of every next field before exploring any of them, so the children
        // are listed before the recursion rewrites the containment.
        List<ContainerAttribute> heirarchiesToExplore = new ArrayList<>();
        for (Field<ContainerLink> field : getNextFieldInHierarchy(containment, currentAttribute)) {
            heirarchiesToExplore.addAll(getChildContainers(partition, currentAttribute, containment, dependencyMap,
                    field));
        }
        for (ContainerAttribute attributeToExplore : heirarchiesToExplore) {
            // Top-level attributes get no map entry, which ends the ancestor chain walked by
            // setContainment.
            if (currentAttribute.isPresent()) {
                dependencyMap.put(attributeToExplore, currentAttribute.get());
            }
            if (getNewPathToRoot(partition, attributeToFind, Optional.of(attributeToExplore), newPathToRoot,
                    containment, dependencyMap)) {
                newPathToRoot.add(attributeToExplore);
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps each listed link in a ContainerAttribute whose field descriptor is taken from the
     * field it was listed under.
     */
    private List<ContainerAttribute> getChildContainers(CollectionPartition partition,
            Optional<ContainerAttribute> currentAttribute, Containment containment,
            Map<ContainerAttribute, ContainerAttribute> dependencyMap, Field<ContainerLink> field) {
        return getChildContainerLinks(partition, containment, field, currentAttribute, dependencyMap).stream()
                .map(containerLink -> new ContainerAttribute(FieldDescriptor.from(field), containerLink)).collect(
                        Collectors.toList());

    }

    private List<ContainerLink> getChildContainerLinks(CollectionPartition partition, Containment containment,
            Field<?> field, Optional<ContainerAttribute> parentContainer, Map<ContainerAttribute, ContainerAttribute> dependencyMap) {
        // With a parent, the containment is rebuilt from that parent's ancestor chain before
        // listing. With no parent, it is listed as it stands.
        if (parentContainer.isPresent()) {
            Field<ContainerLink> parentField = parentContainer.get().getField().resolveWithin(containment).get();
            setContainment(dependencyMap, containment, parentContainer.get());
            if (parentField.equals(field)) {
                return collectionPartitionContainmentService.get().listContainers(partition, containment, field, Optional.of(parentContainer.get().getContainerLink()));
            }
        }
        return collectionPartitionContainmentService.get().listContainers(partition, containment, field, Optional.empty());
    }

    /**
     * Clears all container-link attributes, then walks from the parent up through dependencyMap.
     * It sets each field only while that field is still empty, so the nearest ancestor wins when
     * several ancestors share a field.
     */
    private void setContainment(Map<ContainerAttribute, ContainerAttribute> dependencyMap,
            Containment containment, ContainerAttribute parentAttribute) {
        clearContainment(containment);
        ContainerAttribute dependency = parentAttribute;
        int dependencyDepth = 0;
        while (dependency != null) {
            Field<?> parentField = resolveField(dependency, containment);
            if (containment.isAttributeEmpty(parentField)) {
                containment.setAttribute(resolveField(dependency, containment), dependency.getContainerLink());
            }
            dependency = dependencyMap.get(dependency);
            // A chain without a cycle holds at most size + 1 attributes, so a depth greater than
            // the map's size can only mean the chain loops back on itself.
            if (dependencyDepth > dependencyMap.size()) {
                throw new IllegalStateException(MessageFormat.format(
                        "Circular dependency detected while attempting to populate containment for attribute {0} from {1}.",
                        parentAttribute, dependencyMap));
            }
            ++dependencyDepth;
        }
    }

    /**
     * Removes selections left over from the previously explored branch so they cannot narrow the
     * next listing.
     */
    private void clearContainment(Containment containment) {
        streamContainerLinkFields(containment).forEach(containment::clearAttribute);
    }

    private Field<ContainerLink> resolveField(ContainerAttribute attribute, Containment containment) {
        // Optional.get throws NoSuchElementException when the field has no counterpart in the
        // containment.
        return attribute.getField().resolveWithin(containment).get();
    }

    private List<Field<ContainerLink>> getNextFieldInHierarchy(Containment containment,
            Optional<ContainerAttribute> currentAttribute) {
        // With no current attribute, the search starts from the top-level fields.
        if (!currentAttribute.isPresent()) {
            return getTopLevelContainmentFields(containment);
        }
        Field<ContainerLink> parentField = resolveField(currentAttribute.get(), containment);
        // Includes fields that depend on the current field, and the current field itself so that
        // containers nested in a container of the same field are reached.
        return streamContainerLinkFields(containment).filter(
                field -> parentField.equals(field.dependsOn()) || parentField.equals(field))
                .collect(Collectors.toList());

    }

    /**
     * Starts from fields that depend on an optional container link or on no container link. It
     * prefers those among them that depend on a project, and otherwise falls back to the required
     * ones. An empty result makes the search find nothing.
     */
    private List<Field<ContainerLink>> getTopLevelContainmentFields(Containment containment) {
        List<Field<ContainerLink>> containmentFields = streamContainerLinkFields(containment).filter(
                containmentPredicates.dependsOnOptionalContainerLinkOrDoesNotDependOnContainerLinks()).collect(
                        Collectors.toList());
        List<Field<ContainerLink>> contaimentFieldsDependingOnProject = containmentFields.stream().filter(
                containmentPredicates.dependsOnProject()).collect(Collectors.toList());
        if (!contaimentFieldsDependingOnProject.isEmpty()) {
            return contaimentFieldsDependingOnProject;
        }
        return containmentFields.stream().filter(FieldPredicates.required()).collect(Collectors.toList());
    }

    /**
     * Takes an Entity, so a Containment can be passed in directly; only fields typed ContainerLink
     * are streamed.
     */
    private Stream<Field<ContainerLink>> streamContainerLinkFields(Entity entity) {
        return FieldIterable.from(entity).type(ContainerLink.class).stream();
    }

}
