/*
 * Builds the field list for one Jama item type within the scope given at construction.
 * retrieveFields joins three parts in order: standard fields chosen by the type's label, custom
 * fields from a subclass, and a downstream and upstream link field for each relationship type.
 * Subclasses supply the custom fields, the relationships and the parent and component fields, and
 * they can use convertCustomFields as a helper. The repository state provider is read on each call
 * for the attachment, set and string-length settings.
 */
package com.selvovo.connector.jama.schema;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.convert.fields.JamaFieldConverterProvider;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.model.JamaValueWithLabelObject;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class JamaSchemaRetriever {

    /**
     * Standard read-only fields, excluded from the custom fields
     */
    public static final Set<String> STANDARD_READONLY_FIELDS = ImmutableSet.of("documentKey", "id", "modifiedDate",
            "lastActivityDate", "createdDate");

    /**
     * Holds seven Jama field names: the five read-only ones plus "name" and "description". Custom
     * fields with any of these names are dropped in isSupportedField because the standard list
     * already covers them.
     */
    public static final Set<String> STANDARD_FIELDS = ImmutableSet.<String> builder().add("name").add("description")
            .addAll(STANDARD_READONLY_FIELDS).build();

    private final ArtifactRepository repository;
    private final ArtifactSchemaScope scope;
    private final RepositoryStateProvider repositoryStateProvider;

    public JamaSchemaRetriever(ArtifactRepository repository, ArtifactSchemaScope scope,
            RepositoryStateProvider repositoryStateProvider) {
        this.repository = repository;
        this.scope = scope;
        this.repositoryStateProvider = repositoryStateProvider;
    }

    protected ArtifactSchemaScope scope() {
        return scope;
    }

    protected ArtifactRepository repository() {
        return repository;
    }

    protected RepositoryStateProvider repositoryStateProvider() {
        return repositoryStateProvider;
    }

    /**
     * The result is the list built by getStandardFieldList, with the other fields appended to it.
     * An override of that method must therefore return a modifiable list.
     */
    public List<Field<?>> retrieveFields() {
        List<Field<?>> fieldList = getStandardFieldList();
        fieldList.addAll(retrieveCustomFields());

        // relationship fields
        fieldList.addAll(retrieveRelationshipFields());

        return fieldList;
    }

    /**
     * @return true if this is a component, false otherwise
     */
    protected boolean isComponentType() {
        // Types are told apart only by their label text, compared exactly and case-sensitively.
        String type = scope.getAttributeChecked(JamaFields.TYPE).getLabel();
        return "Component".equals(type);
    }

    /**
     * @return true if this is a set, false otherwise
     */
    protected boolean isSetType() {
        String type = scope.getAttributeChecked(JamaFields.TYPE).getLabel();
        return "Set".equals(type);
    }

    protected boolean isTextType() {
        String type = scope.getAttributeChecked(JamaFields.TYPE).getLabel();
        return "Text".equals(type);
    }

    protected List<Field<List<ArtifactLink>>> retrieveRelationshipFields() {
        List<? extends JamaValueWithLabelObject> relationshipTypes = requestRelationships();
        List<Field<List<ArtifactLink>>> linkFields = new ArrayList<>();
        // For a relationship named "Verified By" with id 42, this yields identities "Verified By
        // downstream" and "Verified By upstream", each with property id "42" and its direction.
        // Entries that lack a name or an id are skipped.
        for (JamaValueWithLabelObject relationshipType : relationshipTypes) {
            String relationshipName = relationshipType.getName();
            Long relationshipIdNumber = relationshipType.getId();
            if (relationshipName == null || relationshipIdNumber == null) {
                continue;
            }
            String relationshipId = Long.toString(relationshipIdNumber);
            final Field<List<ArtifactLink>> downstreamLinkField = getLinkField(relationshipName, relationshipId,
                    JamaRelationshipDirection.DOWNSTREAM);
            final Field<List<ArtifactLink>> upstreamLinkField = getLinkField(relationshipName, relationshipId,
                    JamaRelationshipDirection.UPSTREAM);

            linkFields.add(downstreamLinkField);
            linkFields.add(upstreamLinkField);
        }
        return linkFields;
    }

    protected abstract List<Field<?>> retrieveCustomFields();

    protected abstract List<? extends JamaValueWithLabelObject> requestRelationships();

    protected List<Field<?>> getStandardFieldList() {
        // Lists.newArrayList gives a modifiable list, which the adds below and retrieveFields
        // need. It starts with fourteen fixed fields, and the last of them, the component field,
        // comes from the subclass.
        final List<Field<?>> fields = Lists.newArrayList(JamaFields.PROJECT, JamaFields.TYPE, JamaFields.NAME,
                JamaFields.ID, JamaFields.FORMATTED_ID, JamaFields.ITEM_URL, JamaFields.REVISION, JamaFields.COMMENTS,
                JamaFields.DESCRIPTION, JamaFields.CREATED_DATE, JamaFields.MODIFIED_DATE,
                JamaFields.LAST_ACTIVITY_DATE, JamaFields.VERSION, createComponentField());

        // add additional attachments field
        fields.add(JamaFieldBuilders.createAttachmentsFieldBuilder(repositoryStateProvider.get()).create());

        // add set and parent fields for all except component and set
        if (!isComponentType() && !isSetType()) {
            // Worked counts: a "Set" type gets 15 fields, a "Component" gets 16 (it adds
            // children), and any other type gets 18 (set, parent and children).
            fields.add(createSetField());
            fields.add(buildParentField());
        }

        // add children field for anything except sets
        if (!isSetType()) {
            fields.add(JamaFields.CHILDREN);
        }
        return fields;
    }

    protected Field<List<ArtifactLink>> getLinkField(String relationshipName, String relationshipId,
            JamaRelationshipDirection direction) {

        // Label and identity are both the name plus the direction, so the numeric relationship id
        // is carried only as a property.
        final Field<List<ArtifactLink>> linkField = Fields.newMultiValueArtifactLinkField()
                .label(relationshipName + " " + direction.toString())
                .identity(relationshipName + " " + direction.toString())
                .property(JamaFieldPropertyKeys.KEY_RELATIONSHIP_TYPE_ID, relationshipId)
                .property(JamaFieldPropertyKeys.KEY_RELATIONSHIP_DIRECTION, direction.toString()).create();

        return linkField;
    }

    protected List<Field<?>> convertCustomFields(List<JamaField> jamaFields, boolean isCreationSchema) {
        // The context carries the scope, the creation flag and the repository's
        // constrained-string-fields state, which every converter receives. Input order is kept,
        // and null, unsupported and standard-named fields are removed before conversion.
        JamaFieldCreationContext context = new JamaFieldCreationContext(scope, isCreationSchema);
        context.setStringFieldMaxValue(
                repositoryStateProvider.get().get(JamaRetrieveRepositoryStateOperation.HAS_CONSTRAINED_STRING_FIELDS));

        return jamaFields.stream().filter(field -> isSupportedField(field))
                .map(supportedField -> JamaFieldConverterProvider.convert(supportedField, context))
                .collect(Collectors.toList());
    }

    private boolean isSupportedField(@Nullable JamaField field) {
        // This is checked before any converter sees the field, so null entries never reach
        // isSupported or convert.
        return field != null && JamaFieldConverterProvider.isSupported(field) && !STANDARD_FIELDS.contains(field.getName());
    }

    protected Field<ContainerLink> createSetField() {

        // The set field depends on TYPE and is required for every type except "Text".
        ContainerLinkFieldBuilder builder = JamaFieldBuilders.createSetFieldBuilder(repositoryStateProvider.get())
                .dependsOn(JamaFields.TYPE);

        // Only require Set field if not Text
        if (!isTextType()) {
            builder.required();
        }
        return builder.create();
    }

    protected abstract Field<?> buildParentField();

    protected abstract Field<ContainerLink> createComponentField();
}
