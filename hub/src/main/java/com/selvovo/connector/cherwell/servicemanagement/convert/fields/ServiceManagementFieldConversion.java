/*
 * Turns business object field and relationship definitions into managed fields. Two ordered
 * converter lists are searched, and the first converter whose canConvert accepts the definition
 * builds the field. Afterwards the common attributes are set on the returned builder: identity,
 * label and description, plus the required and read-only flags for plain fields. Callers are
 * expected to check hasConverter first, because convert throws when no converter matches.
 * READ_ONLY_FIELDS forces certain names read-only whatever the definition says.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectRelationshipDefinition;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceManagementFieldConversion {

    private final RepositoryStateProvider repositoryStateProvider;
    private final ArtifactService artifactService;
    /**
     * Order matters: getConverter returns the first match, so an earlier converter takes any
     * definition that a later one would also accept.
     */
    private final List<ServiceManagementFieldConverter<?>> converters;
    private final List<ServiceManagementRelationshipFieldConverter<?>> relationshipConverters;

    /**
     * Compared with definition.getName() using an exact, case-sensitive List.contains. The last
     * entry is a template identity rather than a literal name.
     */
    @SuppressWarnings("javadoc")
    //@formatter:off
	public static final List<String> READ_ONLY_FIELDS = ImmutableList.of(
	        "AssignedTeamID",
	        "AssignedTo",
	        "CloseDescription",
	        "ClonedIncident",
	        "Comments",
	        "CreatedDateTime",
	        "CustomerTypeID",
	        "DependsOnStatus",
	        "IncidentchildID",
	        "IncidentID",
	        "LastModBy",
	        "LastModByID",
	        "LastModifiedBy",
	        "LastModifiedByID",
	        "LastModifiedDateTime",
            "LastModTimeStamp",
	        "MajorIncidentID",
	        "ParentActivity",
	        "ReassignedTo",
	        "RecID",
	        "SCTRecID",
	        "SLAIDForCI",
	        "SLAIDForCustomer",
	        "SLAIDForService",
	        "Status",
	        "SupplierID",
	        "TaskID",
	        "TaskTypeName",	        
	        // The following fields should be read-only by default
	        ServiceManagementFieldTemplates.TASK_TYPE.getIdentity());
	//@formatter:on

    public ServiceManagementFieldConversion(RepositoryStateProvider repositoryStateProvider,
            ArtifactService artifactService) {
        this.repositoryStateProvider = repositoryStateProvider;
        this.artifactService = artifactService;
        // Both lists are built here, after the two fields are assigned, because several converter
        // constructors receive those fields.
        this.converters = constructConverters();
        this.relationshipConverters = constructRelationshipConverters();
    }

    private List<ServiceManagementFieldConverter<?>> constructConverters() {
        // For example, a "text" field named AssignedToID that the string converter might also
        // accept goes to the person-handle converter, because that one is listed earlier. The
        // double and long tests cannot both match, since they split on decimal digits.
        return ImmutableList.of(//
                new ServiceManagementBooleanFieldConverter(),
                // PickList converter has a higher precedence over the same types fields
                new ServiceManagementValueWithLabelFieldConverter(),
                new ServiceManagementDoubleFieldConverter(), // Double has precedence over the Long
                new ServiceManagementLongFieldConverter(),
                new ServiceManagementPersonHandleFieldConverter(), // Person handle has precedence over the same type
                                                                   // fields
                new ServiceManagementStringFieldConverter(),
                new ServiceManagementValueWithLabelFieldConverter(),
                new ServiceManagementDateTimeFieldConverter(repositoryStateProvider),
                new ServiceManagementDateFieldConverter(repositoryStateProvider));
    }

    private List<ServiceManagementRelationshipFieldConverter<?>> constructRelationshipConverters() {
        return ImmutableList.of(//
                new ServiceManagementArtifactLinkFieldConverter(artifactService),
                new ServiceManagementMultiArtifactLinkFieldConverter(artifactService));
    }

    public void convert(ManagedFields managedFields, BusinessObjectFieldDefinition definition) {
        // checkNotNull throws NullPointerException when no converter accepts the definition.
        // hasConverter gives the same answer in advance.
        ServiceManagementFieldConverter<?> converter = Preconditions.checkNotNull(getConverter(definition));
        FieldBuilder<?, ?> builder = converter.createFieldBuilder(definition, managedFields);
        // These attributes are set after the converter returns, so they hold for every field type.
        builder.identity(definition.getFieldId());
        builder.label(definition.getDisplayName());
        builder.description(definition.getDescription());
        if (definition.isRequired()) {
            builder.required();
        }
        // Any one of the three conditions is enough. This can only add read-only, never remove it,
        // even if the converter set it.
        if (definition.isReadOnly() || definition.isCalculated() || READ_ONLY_FIELDS.contains(definition.getName())) {
            builder.readOnly();
        }
    }

    /**
     * Relationships get no required or read-only handling here; read-only is decided inside each
     * relationship converter.
     */
    public void convert(ManagedFields managedFields, BusinessObjectRelationshipDefinition relationshipDefinition) {
        ServiceManagementRelationshipFieldConverter<?> converter = Preconditions
                .checkNotNull(getConverter(relationshipDefinition));
        FieldBuilder<?, ?> builder = converter.createFieldBuilder(relationshipDefinition, managedFields);
        builder.identity(relationshipDefinition.getRelationshipId());
        builder.label(relationshipDefinition.getDisplayName());
        builder.description(relationshipDefinition.getDescription());
    }

    /**
     * Runs the same lookup as convert, so a true result means convert will find a converter for
     * this definition.
     */
    public boolean hasConverter(BusinessObjectFieldDefinition definition) {
        return getConverter(definition) != null;
    }

    public boolean hasConverter(BusinessObjectRelationshipDefinition relationshipDefinition) {
        return getConverter(relationshipDefinition) != null;
    }

    /**
     * A linear scan on every call with no caching. The result depends only on the list order and
     * each converter's canConvert.
     */
    @Nullable
    private ServiceManagementFieldConverter<?> getConverter(BusinessObjectFieldDefinition definition) {
        return converters.stream() //
                .filter(converter -> converter.canConvert(definition)) //
                .findFirst() //
                .orElse(null);
    }

    @Nullable
    private ServiceManagementRelationshipFieldConverter<?> getConverter(
            BusinessObjectRelationshipDefinition relationshipDefinition) {
        return relationshipConverters.stream() //
                .filter(converter -> converter.canConvert(relationshipDefinition)) //
                .findFirst() //
                .orElse(null);
    }

}
