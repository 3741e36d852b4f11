/*
 * Decides which features a repository collection supports by combining two sources. One is the
 * collection-level artifact and test step schemas from the collection schema service. The other is
 * the capabilities and comment, attachment and worklog schemas that the repository's artifact
 * service reports for the schema scope of the collection's exemplar partition. Each public check
 * is a conjunction of such probes, evaluated left to right, so a failed schema check keeps later
 * artifact service calls from running. Nothing is cached between calls; every answer is recomputed
 * from the injected services.
 */
package com.selvovo.internal.hub.collection.artifacts;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimePrecision;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.AttachmentFieldPredicates;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.collection.schema.SchemaOriginComputer;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class DefaultRepositoryCollectionCapabilitiesService implements RepositoryCollectionCapabilitiesService {

    private final ArtifactServiceLocator artifactServiceLocator;

    private final CollectionPartitionSchemaService schemaService;

    private final CollectionPartitionService partitionService;

    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;

    private final SchemaOriginComputer schemaOriginComputer;

    @Inject
    DefaultRepositoryCollectionCapabilitiesService(
            ArtifactServiceLocator artifactServiceLocator, CollectionPartitionSchemaService schemaService,
            CollectionPartitionService partitionService,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService,
            SchemaOriginComputer schemaOriginComputer) {
        this.artifactServiceLocator = artifactServiceLocator;
        this.schemaService = schemaService;
        this.partitionService = partitionService;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.schemaOriginComputer = schemaOriginComputer;
    }

    @Override
    public boolean supportsArtifactCreation(RepositoryCollection collection) {
        checkCollection(collection);
        return supportsCapability(collection, ArtifactServiceCapabilities::supportsCreateArtifact);
    }

    @Override
    public boolean supportsSortedCollectionSearch(RepositoryCollection collection) {
        checkCollection(collection);
        return supportsCapability(collection, ArtifactServiceCapabilities::supportsSortedCollectionSearch);
    }

    @Override
    public boolean supportsComments(RepositoryCollection collection) {
        checkCollection(collection);
        // Comments count as supported when the collection's artifact schema has the standard
        // comments field; no capability flag is consulted.
        return hasAtLeastOneField(collection, StandardFields.COMMENTS);
    }

    @Override
    public boolean supportsReceivingAttachments(RepositoryCollection collection) {
        checkCollection(collection);
        // Receiving needs both the attachments field and the create-attachment capability; without
        // the field the artifact service is never asked.
        return hasAtLeastOneField(collection, StandardFields.ATTACHMENTS)
                && supportsCapability(collection, ArtifactServiceCapabilities::supportsCreateAttachment);
    }

    @Override
    public boolean supportsEmittingAttachments(RepositoryCollection collection) {
        checkCollection(collection);
        // Emitting also requires at least one attachment schema field matching
        // AttachmentFieldPredicates.VALID_FOR_EMITTING; any failing step gives false.
        if (hasAtLeastOneField(collection, StandardFields.ATTACHMENTS)
                && supportsCapability(collection, ArtifactServiceCapabilities::supportsRetrieveAttachment)) {
            Schema attachmentSchema = getAttachmentSchema(collection);
            return hasValidFieldsForEmittingAttachments(attachmentSchema);
        }
        return false;
    }
    
    @Override
    public boolean supportsEncryptedAttachments(RepositoryCollection collection) {
        checkCollection(collection);
        // Encryption support rests only on the attachment schema declaring IS_ENCRYPTED, with no
        // capability flag; that schema is fetched only when the attachments field exists.
        return hasAtLeastOneField(collection, StandardFields.ATTACHMENTS)
                && getAttachmentSchema(collection).hasField(AttachmentFields.IS_ENCRYPTED);
    }

    @Override
    public boolean supportsTransitions(RepositoryCollection collection) {
        checkCollection(collection);
        return supportsCapability(collection, ArtifactServiceCapabilities::supportsTransitions);
    }

    @Override
    public boolean supportsEmittingTestSteps(@NonNull RepositoryCollection collection) {
        // Here null is rejected by Lombok's @NonNull on the parameter rather than by
        // checkCollection; emitting needs only a test step schema.
        return hasTestStepSchema(collection);
    }

    @Override
    public boolean supportsReceivingTestSteps(@NonNull RepositoryCollection collection) {
        // A test step schema origin whose entity location has a joint id rules out receiving, even
        // when a schema and the create-test-steps capability exist.
        if (schemaOriginComputer.computeTestStepSchemaOrigin(collection)
                .getEntityLocation().getJointId().isPresent()) {
            return false;
        }
        return hasTestStepSchema(collection)
                && supportsCapability(collection, ArtifactServiceCapabilities::supportsCreateTestSteps);
    }

    @Override
    public boolean supportsTestStepsWithStableIdentifier(@NonNull RepositoryCollection collection) {
        // Stable identifiers mean the test step schema declares TEST_STEP_ID.
        return hasTestStepSchema(collection) && testStepsHaveId(collection);
    }

    @Override
    public boolean supportsCommentVisibility(RepositoryCollection collection) {
        // Null reaches checkCollection through supportsComments, which runs first; visibility then
        // needs a PRIVATE field in the comment schema.
        return supportsComments(collection) && commentsHavePrivateField(collection);
    }

    @Override
    public boolean supportsWorklogFiltering(RepositoryCollection collection) {
        // Filtering needs the worklogs field and a worklog start field whose precision constraint
        // is TimeUnit.DAYS; the worklog capability flag is not checked here.
        return hasAtLeastOneField(collection, StandardFields.WORKLOGS) && worklogsHaveDayPrecision(collection);
    }

    @Override
    public boolean supportsWorklogs(RepositoryCollection collection) {
        checkCollection(collection);
        return hasAtLeastOneField(collection, StandardFields.WORKLOGS)
                && supportsCapability(collection, ArtifactServiceCapabilities::supportsWorklogSchema);
    }

    private boolean hasValidFieldsForEmittingAttachments(Schema schema) {
        return schema.getFields().stream().anyMatch(AttachmentFieldPredicates.VALID_FOR_EMITTING);
    }

    /**
     * Capabilities come from the artifact service for the collection's repository, scoped to the
     * exemplar partition's schema scope, so that one partition answers for the whole collection.
     */
    private boolean supportsCapability(RepositoryCollection collection,
            Predicate<ArtifactServiceCapabilities> capability) {
        ArtifactSchemaScope scope = getExemplarArtifactSchemaScope(collection);
        ArtifactService artifactService = getArtifactService(collection);
        return capability.test(artifactService.getArtifactServiceCapabilities(scope));
    }

    private ArtifactService getArtifactService(RepositoryCollection collection) {
        return artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
    }

    /**
     * This exemplar scope is the one used by every capability and sub-schema query in this class.
     */
    private ArtifactSchemaScope getExemplarArtifactSchemaScope(RepositoryCollection collection) {
        return schemaService
                .getArtifactSchemaScope(partitionService.getExemplarCollectionPartition(collection));
    }

    /**
     * Varargs lets a caller accept any of several fields; every caller here passes one field, and
     * the artifact schema is fetched once per call.
     */
    private boolean hasAtLeastOneField(RepositoryCollection collection, StandardField... fields) {
        Schema schema = repositoryCollectionSchemaService.getArtifactSchema(collection);
        return Arrays.stream(fields).anyMatch(schema::hasField);
    }

    private void checkCollection(RepositoryCollection collection) {
        checkNotNull(collection, "Must provide a collection");
    }

    /**
     * An absent test step schema yields false rather than an exception.
     */
    private boolean testStepsHaveId(RepositoryCollection collection) {
        Optional<Schema> testStepSchema = repositoryCollectionSchemaService.getTestStepSchema(collection);
        return testStepSchema.isPresent()
                && testStepSchema.get().hasField(TestManagementStandardFields.TEST_STEP_ID);
    }

    private boolean hasTestStepSchema(RepositoryCollection collection) {
        return repositoryCollectionSchemaService.getTestStepSchema(collection)
                .isPresent();
    }

    private boolean commentsHavePrivateField(RepositoryCollection collection) {
        ArtifactService artifactService = getArtifactService(collection);
        ArtifactSchemaScope schemaScope = getExemplarArtifactSchemaScope(collection);
        // The comment schema is looked up for the comments field of the collection schema;
        // getFieldChecked is reached only after supportsComments has found that field.
        Schema commentSchema = artifactService.getCommentSchema(schemaScope, getCommentsField(collection));
        return commentSchema.hasField(CommentFields.PRIVATE);
    }

    private Field<List<Comment>> getCommentsField(RepositoryCollection collection) {
        return repositoryCollectionSchemaService.getArtifactSchema(collection)
                .getFieldChecked(StandardFields.COMMENTS);
    }

    /**
     * Uses the exemplar partition's scope, so one partition's attachment schema stands for the
     * whole collection.
     */
    private Schema getAttachmentSchema(RepositoryCollection collection) {
        ArtifactService artifactService = getArtifactService(collection);
        return artifactService.getAttachmentSchema(getExemplarArtifactSchemaScope(collection));
    }

    /**
     * Each step can empty the Optional: no start field, no precision constraint, or a precision
     * other than DAYS (HOURS, for example) all give false.
     */
    private boolean worklogsHaveDayPrecision(RepositoryCollection collection) {
        return getWorklogStartField(collection).map(Field::getConstraints)
                .filter(c -> c.hasConstraint(DateTimeFieldConstraints.PRECISION))
                .map(c -> c.getConfiguration(DateTimeFieldConstraints.PRECISION))
                .map(DateTimePrecision::getPrecision)
                .filter(TimeUnit.DAYS::equals)
                .isPresent();
    }

    /**
     * ofNullable turns a null from getField into an empty Optional, so a worklog schema without
     * WORKLOG_START reads as lacking day precision.
     */
    private Optional<Field<?>> getWorklogStartField(RepositoryCollection collection) {
        return Optional
                .ofNullable(getArtifactService(collection)
                        .getWorklogSchema(getExemplarArtifactSchemaScope(collection))
                        .getField(StandardFields.WORKLOG_START));
    }
}
