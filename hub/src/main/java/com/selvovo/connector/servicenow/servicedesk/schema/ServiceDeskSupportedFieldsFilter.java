/*
 * Narrows raw field metadata to the entries a schema will expose by running them through a chain
 * of stream predicates. The chain checks, in order: supported types, the query-search restriction,
 * active and writable on creation, type-based exclusions, and duplicate names. Each call to
 * filterFields builds fresh predicates, so no state carries over between calls.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskTypeProcessor;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskSupportedFieldsFilter {
    private final ArtifactSchemaScope scope;

    private final Options typeOptions;

    private final ServiceDeskReferenceFieldSupport referenceFieldSupport;

    private final ArtifactRepository repository;

    ServiceDeskSupportedFieldsFilter(ArtifactSchemaScope scope, Options typeOptions,
            ServiceDeskReferenceFieldSupport referenceFieldSupport, ArtifactRepository repository) {
        this.scope = scope;
        this.typeOptions = typeOptions;
        this.referenceFieldSupport = referenceFieldSupport;
        this.repository = repository;
    }

    /**
     * distinctByName must stay last. If it came earlier, a first occurrence that a later predicate
     * rejects would still claim its name and hide a valid duplicate. As it stands, the first
     * surviving entry for each name wins, in input order.
     */
    public List<ServiceDeskFieldMetadata> filterFields(List<ServiceDeskFieldMetadata> fieldMetadata,
            boolean isCreationSchema, boolean isFieldForQuerySearch) {
        return fieldMetadata.stream()
                .filter(supported())
                .filter(supportsQuerySearch(isFieldForQuerySearch))
                .filter(ServiceDeskSupportedFieldsPredicates.activeAndWriteableOnCreation(isCreationSchema))
                .filter(ServiceDeskSupportedFieldsPredicates.exclusionsBasedOnType(
                        scope.getAttributeChecked(ArtifactFields.TYPE), isCreationSchema))
                .filter(distinctByName())
                .collect(Collectors.toList());
    }

    /**
     * The predicate is stateful: the set records every name it has seen, and add returns false for
     * repeats. It is valid only for a single stream pass.
     */
    private Predicate<ServiceDeskFieldMetadata> distinctByName() {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return metaData -> seen.add(metaData.getName());
    }

    /**
     * Null entries are always rejected. For query search, only fields with no reference and no
     * dependsOn value pass; otherwise every non-null entry passes.
     */
    private Predicate<ServiceDeskFieldMetadata> supportsQuerySearch(boolean isFieldForQuerySearch) {
        return new Predicate<ServiceDeskFieldMetadata>() {
            @Override
            public boolean test(@Nullable ServiceDeskFieldMetadata metadata) {
                boolean returnValue = true;
                if (metadata == null) {
                    returnValue = false;
                } else if (isFieldForQuerySearch) {
                    returnValue = metadata.getReference() == null && metadata.getDependsOn() == null;
                }
                return returnValue;
            }
        };
    }

    /**
     * The linkable table names are computed again through ServiceDeskTypeProcessor on each call.
     */
    private Predicate<ServiceDeskFieldMetadata> supported() {
        Set<String> linkableTableNames = new ServiceDeskTypeProcessor(typeOptions, repository)
                .getArtifactLinkableTableNames();
        return new ServiceDeskSupportedTypesPredicate(linkableTableNames, referenceFieldSupport);
    }

}
