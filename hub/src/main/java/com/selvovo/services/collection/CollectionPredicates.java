/*
 * Builds predicates that decide whether an entity, or a bare schema, corresponds to a collection
 * partition. Matching has two stages: first every partition field must have an equivalent field in
 * the entity schema, then each partition attribute must agree with the entity attribute by
 * ValueWithLabel id. The equivalent-field lookup tries plain field equivalence first. For
 * connectors that list the version-control category, it then falls back to a multi-value standard
 * field. The connector discovery service is the only state held.
 */
package com.selvovo.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class CollectionPredicates {

    private final ConnectorDiscoveryService connectorDiscoveryService;

    @Inject
    CollectionPredicates(ConnectorDiscoveryService connectorDiscoveryService) {
        this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
    }

    /**
     * BiPredicate.and short-circuits, so the attribute loop runs only after every equivalent field
     * is known to exist. Without that order, partitionAttributeMatchesEntityAttribute would throw
     * on a missing field instead of returning false.
     */
    public BiPredicate<CollectionPartition, Entity> partitionAttributesMatchEntityAttributes() {
        return partitionFieldsMatchEntityFields().and((partition, entity) -> {
            for (Field<?> partitionField : partition.getSchema().getFields()) {
                if (!partitionAttributeMatchesEntityAttribute(partition, entity, partitionField)) {
                    return false;
                }
            }

            return true;
        });
    }

    public boolean partitionAttributeMatchesEntityAttribute(CollectionPartition partition, Entity entity,
            Field<?> partitionField) {
        // Throws NullPointerException when there is no equivalent field, so callers must establish
        // that the field exists first.
        Field<?> entityField = checkNotNull(equivalentField(entity.getSchema(), partition, partitionField));
        // Only ValueWithLabel partition fields are handled. A single-value entity field is
        // compared by id equality, and a multi-value one by whether the partition id is among the
        // entity ids.
        if (partitionField.getType().equals(ValueWithLabel.class)) {
            if (!entityField.isMultiValue()) {
                return areValueWithLabelFieldsEqual((Field<ValueWithLabel>) partitionField,
                        (Field<ValueWithLabel>) entityField, partition, entity);
            } else {
                return areValueWithLabelFieldsMatching((Field<ValueWithLabel>) partitionField,
                        (Field<List<ValueWithLabel>>) entityField, partition, entity);
            }
        }
        // Any other partition field type, for example String, ends up here.
        throw new IllegalArgumentException(MessageFormat.format("Unsupported partition ({0}) field: {1}",
                partition.getLogIdentity(), partitionField.logIdentity()));
    }

    public BiPredicate<CollectionPartition, Entity> partitionFieldsMatchEntityFields() {
        return (partition, entity) -> {
            return partitionFieldsMatchSchemaFields().test(partition, entity.getSchema());
        };
    }

    /**
     * Returns false at the first partition field with no equivalent in the schema. A partition
     * with no fields matches any schema.
     */
    public BiPredicate<CollectionPartition, Schema> partitionFieldsMatchSchemaFields() {
        return (partition, schema) -> {
            for (Field<?> partitionField : partition.getSchema().getFields()) {
                Field<?> entityField = equivalentField(schema, partition, partitionField);
                if (entityField == null) {
                    return false;
                }
            }
            return true;
        };
    }

    /**
     * Looks up the connector by the connector kind of the partition's repository. This runs for
     * each field that lacks a direct equivalent.
     */
    private boolean isVersionControlConnector(CollectionPartition partition) {
        return connectorDiscoveryService.getConnector(partition.getRepositoryHandle().getConnectorKind())
                .listRepositoryCategories().contains(StandardRepositoryCategory.VERSION_CONTROL);
    }

    private boolean areValueWithLabelFieldsEqual(Field<ValueWithLabel> partitionField,
            Field<ValueWithLabel> entityField, CollectionPartition partition, Entity entity) {
        ValueWithLabel partitionValue = partition.getAttribute(partitionField);
        ValueWithLabel artifactValue = entity.getAttribute(entityField);
        // Both ids are Optionals, so two absent values compare equal. For example, a null
        // partition value and a null entity value give true, while a set partition value and a
        // null entity value give false.
        return getId(partitionValue).equals(getId(artifactValue));
    }

    private boolean areValueWithLabelFieldsMatching(Field<ValueWithLabel> partitionField,
            Field<List<ValueWithLabel>> entityField, CollectionPartition partition, Entity entity) {
        ValueWithLabel partitionValue = partition.getAttribute(partitionField);
        // The entity's multi-value attribute must be non-null, but it may be an empty list.
        List<ValueWithLabel> artifactValue = checkNotNull(entity.getAttribute(entityField));

        // An absent partition value never matches. For example, partition id "a" against entity
        // ids [a, b] gives true, and against [] gives false.
        return getId(partitionValue).map(id -> getIds(artifactValue).contains(id)).orElse(false);
    }

    private Optional<String> getId(@Nullable ValueWithLabel value) {
        return Optional.ofNullable(value).map(ValueWithLabel::getId);
    }

    private List<String> getIds(List<ValueWithLabel> value) {
        return value.stream().map(ValueWithLabel::getId).collect(Collectors.toList());
    }

    @Nullable
    private Field<?> equivalentField(Schema schema, CollectionPartition partition, Field<?> partitionField) {
        Field<?> entityField = FieldIterable.from(schema).equivalent(partitionField).firstField();
        // The fallback yields null in any of these cases: the partition field has no template, the
        // template's standard field is not in the schema, that field is single-value, or its
        // component type differs from the partition field's type.
        if (entityField == null && isVersionControlConnector(partition)) {
            // For version control connectors, fall back to the multi-value standard field
            // whose component type matches the partition field's type.
            entityField = Optional.ofNullable(partitionField.getFieldTemplate())
                    .map(FieldTemplate::getStandardField).map(schema::getField)
                    .filter(Field::isMultiValue)
                    .filter(field -> checkNotNull(field.getComponentType()).equals(partitionField.getType()))
                    .orElse(null);
        }

        return entityField;
    }
}
