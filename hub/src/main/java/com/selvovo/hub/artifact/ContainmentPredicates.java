/*
 * A Spring bean of reusable predicates about containment. One tests option values for the
 * CONTAINER_TYPE tag, one scans an entity for such a value, and two classify fields by what they
 * depend on. The private field predicates compose into the public ones.
 */
package com.selvovo.hub.artifact;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class ContainmentPredicates {

    public Predicate<ValueWithLabel> hasContainerTag() {
        return value -> value.hasTag(StandardOptionTags.CONTAINER_TYPE);
    }

    /**
     * Reads every ValueWithLabel-typed field of the entity and skips null attributes. It is true
     * if any remaining value is container-tagged; an entity with no such fields yields false.
     */
    public Predicate<Entity> entityHasAttributeWithContainerTag() {
        return entity -> valueWithLabelFields(entity)
                .map(entity::getAttribute)
                .filter(Predicates.notNull())
                .anyMatch(hasContainerTag());
    }

    /**
     * Passes when every dependency is either an optional single ContainerLink or not a container
     * link at all. A required single link, or a dependency matched only by ContainerLink component
     * type, makes it fail. A field with no dependencies passes, since allMatch on an empty stream
     * is true.
     */
    public Predicate<Field<?>> dependsOnOptionalContainerLinkOrDoesNotDependOnContainerLinks() {
        return field -> {
            List<Field<?>> dependencies = field.dependencies();
            return dependencies.stream()
                    .allMatch(dependsOnOptionalContainerLinkField().or(isMultiOrSingleContainerLink().negate()));
        };
    }

    /**
     * Dependencies without a field template are skipped. A field with no dependencies yields
     * false.
     */
    public Predicate<Field<?>> dependsOnProject() {
        return field -> field.dependencies()
                .stream()
                .anyMatch(dependency -> {
                    FieldTemplate<?> fieldTemplate = dependency.getFieldTemplate();
                    return fieldTemplate != null && StandardFields.PROJECT.equals(fieldTemplate.getStandardField());
                });
    }

    private Predicate<Field<?>> dependsOnOptionalContainerLinkField() {
        return field -> isContainerLink().test(field) && !field.isRequired();
    }

    private Predicate<Field<?>> isContainerLink() {
        return field -> field.getType() == ContainerLink.class;
    }

    /**
     * Multi-value links are recognised by component type, whereas isContainerLink checks the field
     * type itself.
     */
    private Predicate<Field<?>> isMultiContainerLink() {
        return field -> field.getComponentType() == ContainerLink.class;
    }

    private Predicate<Field<?>> isMultiOrSingleContainerLink() {
        return isContainerLink().or(isMultiContainerLink());
    }

    private Stream<Field<ValueWithLabel>> valueWithLabelFields(Entity entity) {
        return FieldIterable.from(entity)
                .type(ValueWithLabel.class)
                .stream();
    }
}
