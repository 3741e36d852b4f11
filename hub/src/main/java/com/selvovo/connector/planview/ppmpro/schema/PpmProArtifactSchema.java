/*
 * Builds the read schema for an artifact of the type named in the scope. The fields the remote
 * system reports for that type are fetched and converted through PpmProSchemaRetriever, and then
 * fixed fields are added after them. Type, formatted id, URI and revision are added for every
 * type. Associated tasks, worklogs and scheduled resources are added only for type id "5", and
 * notes always come last. SYNTHETIC_FIELDS gathers all eight fixed fields in one set.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;

import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Defines the schema in use for all artifacts in the system.
 */
public class PpmProArtifactSchema extends DefineArtifactSchemaOperation {

    /**
     * The type of this artifact. Must conform to values returned for the
     * PpmProArtifactAvailableTypes operation
     */
    public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().readOnly().create();

    /**
     * The formatted id of the artifact
     */
    public static final Field<String> FORMATTED_ID = PpmProFieldBuilders.formattedId().readOnly().create();

    /**
     * The revision of the artifact. As sequence of integers separated by dots
     * (eg 1.2.3)
     */
    public static final Field<Revision> REVISION = PpmProFieldBuilders.revision().create();

    /**
     * The URI (URL) of of the artifact in the system.
     */
    private static final Field<URI> URI = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).label("URI")
            .identity("uri").readOnly().create();

    /**
     * This link field accepts only target artifacts whose type id is "5", and it maps onto the
     * connector's own associated-tasks template.
     */
    public static final Field<List<ArtifactLink>> TASK_ASSOCIATIONS = Fields.newMultiValueArtifactLinkField()
            .mapsTo(PpmProFieldTemplates.TASK_ASSOCIATIONS).identity("associatedTasks").label("Associated Tasks")
            .requiresTargetAttributeValue(ArtifactFields.TYPE, "5").create();

    public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().label("Notes").create();

    /**
     * Worklogs are kept at day granularity.
     */
    public static final Field<List<Worklog>> WORKLOGS = Fields.newWorklogsField().mapsTo(ArtifactFields.WORKLOGS)
            .granularity(TimeUnit.DAYS).create();

    public static final Field<List<PersonHandle>> SCHEDULED_RESOURCES = Fields.newMultiPersonHandleField()
            .label("Scheduled Resources").identity("$scheduledResources").readOnly().create();

    /**
     * Lists the same eight fields that defineSchema may add, whatever the artifact's type.
     */
    public static final Set<Field<?>> SYNTHETIC_FIELDS = ImmutableSet.of(TYPE, FORMATTED_ID, URI, REVISION,
            TASK_ASSOCIATIONS, COMMENTS, WORKLOGS, SCHEDULED_RESOURCES);

    @Inject
    private SoapClient soapClient;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        String typeId = scope.getAttributeChecked(ArtifactFields.TYPE).getId();

        PpmProSchemaRetriever schemaHandler = new PpmProSchemaRetriever(typeId);

        List<Field<?>> fields = schemaHandler.retrieveArtifactSchemaFields(soapClient);

        // Added after the fetched fields, so they follow them in order; the retriever's list must
        // accept add.
        fields.add(TYPE);
        fields.add(FORMATTED_ID);
        fields.add(URI);
        fields.add(REVISION);
        // For example, type id "5" gives the fetched fields, then type, formatted id, URI,
        // revision, associated tasks, worklogs, scheduled resources and notes. Any other id leaves
        // out the middle three.
        if ("5".equals(scope.getAttributeChecked(ArtifactFields.TYPE).getId())) {
            fields.add(TASK_ASSOCIATIONS);
            fields.add(WORKLOGS);
            fields.add(SCHEDULED_RESOURCES);
        }
        // Add comments last
        fields.add(COMMENTS);

        return fields;
    }
}
