/*
 * Builds an artifact for one handle by reading the entity from the remote REST service. It first
 * fetches the entity's project process to fill the schema scope. It then fetches the entity again,
 * with an include clause derived from the scope's schema. The result is merged into one working
 * copy, which every step shares: comments and attachments when the field profile asks for them,
 * then location, formatted id, relations and custom fields, then the generic conversion, and last
 * a pass over linked general values.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.google.common.base.Joiner;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.convert.TargetprocessToEntityConverter;
import com.selvovo.connector.taucraft.targetprocess.crud.attachments.TargetprocessArtifactAttachmentsRetriever;
import com.selvovo.connector.taucraft.targetprocess.crud.comments.TargetprocessArtifactCommentsRetriever;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactSchemaScope;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class TargetprocessRetrieveArtifactOperation extends RetrieveArtifactOperation {

    /**
     * Used only for the normalized location that prefixes the artifact's location URI.
     */
    @Inject
    private ArtifactRepository repository;

    /**
     * Shared by the process lookup, the main entity request and the comment and attachment
     * retrievers.
     */
    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    /**
     * Supplies the process options for the scope and is handed to the relations populator.
     */
    @Inject
    private ArtifactOptionsProvider provider;

    /**
     * Decides whether comments and attachments are fetched; skipped ones stay unset on the working
     * copy.
     */
    @Inject
    private ArtifactFieldProfile profile;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {

        // The scope must hold the type and process before the working copy is made, because the
        // schema of the working copy, and so the include clause, depends on them. The working copy
        // holds the handle's id too, which the request is built from.
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(createScope(handle), handle);
        // The entity is requested with the id and schema held by the working copy, so this must
        // follow its creation.
        TargetprocessAssignableEntity retrievedEntity = retrieve(workingCopy);
        populateWorkingCopy(handle, workingCopy, retrievedEntity);
        return workingCopy.toArtifact();
    }

    /**
     * Example: with type path P, id 42 and include text Name,Effort, the URL is
     * /P/42?include=[Name,Effort].
     */
    private TargetprocessAssignableEntity retrieve(ArtifactWorkingCopy workingCopy) {
        Long id = workingCopy.getAttributeChecked(TargetprocessFields.ID);
        String path = TargetprocessUtils.toArtifactPath(workingCopy);
        String include = createIncludeClause(workingCopy);
        String url = UriUtil.replaceUriVariables("/{typePath}/{id}?include=[{include}]", path, id, include);

        return client.createGet(url).execute(TargetprocessAssignableEntity.class).getPayload();

    }

    /**
     * Custom, relation and predefined fields are left out of the schema-driven part because fixed
     * entries below fetch the data they need.
     */
    private String createIncludeClause(ArtifactWorkingCopy workingCopy) {
        List<Field<?>> schemaFields = workingCopy.getSchema().getFields();

        // A set drops duplicate names, so the joined order follows hashing, not schema order; the
        // service must accept any order.
        Set<String> properties = new HashSet<String>();

        schemaFields.stream()
            .filter(FieldPredicates.not(FieldPredicates.or(TargetprocessUtils.customField(),
                TargetprocessUtils.relationsField(), TargetprocessUtils.predefinedField())))
            .forEach(f -> properties.add(getFieldNameToInclude((f))));

        // Project[Process] is requested on every retrieval, whatever the schema holds.
        properties.add("Project[Process]");

        // Master and slave relations bring the other side's entity type and the relation type,
        // read later while populating relation fields.
        properties.add("MasterRelations[Master[EntityType],RelationType]");
        properties.add("SlaveRelations[Slave[EntityType],RelationType]");
        properties.add("CustomFields");

        return Joiner.on(',').join(properties);
    }

    /**
     * Example: identity Owner with nested attribute Email gives Owner[Email]; without that
     * property only Owner is sent.
     */
    private String getFieldNameToInclude(Field<?> field) {
        if (field.hasProperty(TargetprocessConstants.NESTED_ATTRIBUTE)) {
            return field.getIdentity() + "[" + field.getProperty(TargetprocessConstants.NESTED_ATTRIBUTE)
                + "]";
        }
        return field.getIdentity();
    }

    /**
     * Comments and attachments use the handle, not the fetched entity. Generic conversion runs
     * after the non-standard fields are set, and the linked-general pass runs last so it sees the
     * converted values.
     */
    private void populateWorkingCopy(ArtifactHandle handle, ArtifactWorkingCopy workingCopy,
        TargetprocessAssignableEntity retrievedEntity) {
        retrieveAndSetComments(handle, workingCopy);
        retrieveAndSetAttachments(handle, workingCopy);

        populateNonStandardFields(retrievedEntity, workingCopy);

        convertToArtifact(retrievedEntity, workingCopy);

        applyPostConversion(workingCopy);
    }

    private void populateNonStandardFields(TargetprocessAssignableEntity retrievedEntity,
        ArtifactWorkingCopy workingCopy) {
        populatePredefinedFields(workingCopy, retrievedEntity);
        populateRelations(workingCopy, retrievedEntity);
        populateCustomFields(workingCopy, retrievedEntity);
    }

    private void convertToArtifact(TargetprocessAssignableEntity retrievedEntity, ArtifactWorkingCopy workingCopy) {
        TargetprocessToEntityConverter.convert(conversions.forEntity(workingCopy), retrievedEntity, workingCopy);
    }

    private void applyPostConversion(ArtifactWorkingCopy workingCopy) {
        TargetprocessLinkedGeneralUpdater.replaceLinkedGeneralValueWithLinkHavingSupportedType(workingCopy);
    }

    private void retrieveAndSetAttachments(ArtifactHandle handle, ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
            workingCopy.setAttribute(ArtifactFields.ATTACHMENTS,
                TargetprocessArtifactAttachmentsRetriever.retrieveAttachments(handle, client,
                    conversions.forEntity(workingCopy)));
        }
    }

    private void retrieveAndSetComments(ArtifactHandle handle, ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
            workingCopy.setAttribute(ArtifactFields.COMMENTS,
                TargetprocessArtifactCommentsRetriever.retrieveComments(handle, client,
                    conversions.forEntity(workingCopy)));
        }
    }

    /**
     * The formatted id is the numeric id as text, so id 42 becomes "42".
     */
    private void populatePredefinedFields(ArtifactWorkingCopy workingCopy,
        TargetprocessAssignableEntity retrievedEntity) {
        populateLocation(workingCopy);
        workingCopy.setAttribute(TargetprocessFields.FORMATTED_ID, retrievedEntity.getId().toString());
    }

    /**
     * Java evaluates the TYPE call before the getProcess argument, so the type is applied to the
     * scope before the process lookup receives it.
     */
    private ArtifactSchemaScope createScope(ArtifactHandle handle) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        return scope //
            .setAttribute(TargetprocessArtifactSchemaScope.TYPE, handle.getAttribute(TargetprocessFields.TYPE))//
            .setAttribute(TargetprocessArtifactSchemaScope.PROCESS, getProcess(scope, handle));
    }

    /**
     * A separate request reads Project.Process.Id from the JSON map of the entity. That id is
     * resolved to a process option, which is created when the provider does not yet hold it. The
     * type path comes from the TYPE_PATH property of the handle's type.
     */
    @SuppressWarnings("unchecked")
    private ValueWithLabel getProcess(ArtifactSchemaScope scope, ArtifactHandle handle) {
        String url = UriUtil.replaceUriVariables(
            "/{typePath}/{id}?format=json&include=[Project[Name,Process[Name,Id]]]",
            handle.getAttributeChecked(TargetprocessArtifactHandleSchema.TYPE)
                .getProperty("TYPE_PATH"),
            handle.getAttribute(TargetprocessArtifactHandleSchema.ID));

        TargetprocessAssignableEntity payload = client.doGet(url, TargetprocessAssignableEntity.class);
        Map<String, Object> project = (Map<String, Object>) payload.getAttribute("Project");
        Map<String, Object> process = (Map<String, Object>) project.get("Process");

        ValueWithLabel processOption = provider.getOptions(scope, TargetprocessArtifactSchemaScope.PROCESS)
            .getOrCreateById(process.get("Id").toString());
        return processOption;
    }

    /**
     * With normalized location L and id 42 the location becomes L/entity/42; the host part is
     * inserted without encoding.
     */
    private void populateLocation(ArtifactWorkingCopy workingCopy) {
        workingCopy.setAttribute(ArtifactFields.LOCATION,
            URI.create(UriUtil.replaceUriVariables("{host:unencoded}/entity/{id}", repository.getNormalizedLocation(),
                workingCopy.getAttributeChecked(TargetprocessFields.ID))));
    }

    /**
     * The builder provider lets the populator create links and handles through this operation,
     * bound to the same working copy.
     */
    private void populateRelations(ArtifactWorkingCopy workingCopy, TargetprocessAssignableEntity retrievedEntity) {
        TargetprocessRelationsPopulator.populate(provider, workingCopy, retrievedEntity, new RetrieveBuilderProvider(
            workingCopy));
    }

    private void populateCustomFields(ArtifactWorkingCopy workingCopy, TargetprocessAssignableEntity retrievedEntity) {
        TargetprocessCustomFieldPopulator.populate(conversions, workingCopy, retrievedEntity);
    }

    /**
     * A non-static inner class, so each instance reaches the enclosing operation's builder
     * factories. Link builders made through it always use the working copy given at construction.
     */
    public class RetrieveBuilderProvider {

        private final ArtifactWorkingCopy workingCopy;

        public RetrieveBuilderProvider(ArtifactWorkingCopy workingCopy) {
            this.workingCopy = workingCopy;
        }

        public ArtifactLinkBuilder newArtifactLinkBuilder(Field<?> field) {
            return TargetprocessRetrieveArtifactOperation.this.newArtifactLinkBuilder(workingCopy, field);

        }

        public ArtifactHandleBuilder newHandleBuilder() {
            return TargetprocessRetrieveArtifactOperation.this.newHandleBuilder();
        }

    }
}
