/*
 * Sends an artifact's changes to the server in a fixed order. It first checks that the formatted
 * ID is valid and sends one PUT carrying the changed field and table values. It then applies
 * association changes, new comments, and finally moves to a new parent or between siblings.
 * includeInUpdateRequest decides which changed fields go into the PUT; comments, association
 * fields and hierarchy fields are left to the later steps. Changed table cells are merged with the
 * table's current cells read back from the server. Both position moves call the injected lock
 * provider before moving, and subclasses supply the external-association step.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import static com.selvovo.artifacts.schema.FieldPredicates.fieldTemplate;
import static com.selvovo.artifacts.schema.FieldPredicates.not;
import static com.selvovo.artifacts.schema.FieldPredicates.writeable;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.intland.codebeamer.CodeBeamerPositionUpdateLockProvider;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPredicates;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Association;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3OutlineResponse;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerItemUpdateRequest;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldTemplates;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base update operation whose subclasses only have to supply updateExternalAssociationFields; the
 * injected collaborators are set by the container, so instances must come from injection rather
 * than plain construction.
 */
public abstract class CodeBeamerAbstractV3UpdateArtifactOperation extends UpdateArtifactOperation {

   @Inject
   protected Conversions conversions;

   @Inject
   private RestClient restClient;

   @Inject
   private CodeBeamerPositionUpdateLockProvider positionUpdateLock;

   @Inject
   private RepositoryStateProvider repositoryStateProvider;

   @Inject
   private ArtifactService artifactService;

   /**
    * The changed-field set and the conversion are both taken once from the delta and reused by
    * every step. The conversion is built from the artifact's post-change state.
    */
   @Override
   protected void updateArtifact(ArtifactDelta artifactDelta) {
      final Set<Field<?>> fields = artifactDelta.getChangedFields();
      final ToModelValueConversion conversion = conversions.forEntity(artifactDelta.toArtifact());

      // Runs before any request, so an invalid ID never reaches the server.
      checkArtifactHandle(artifactDelta);
      updateArtifactOnServer(conversion, fields, artifactDelta);
      updateInternalAssociationFields(artifactDelta, conversion);
      updateExternalAssociationFields(artifactDelta, conversion);
      CodeBeamerV3CommentCreator.createNewCommentsOnItemUpdate(restClient, artifactDelta);

      // One position updater is shared by the parent step and the sibling step, and the parent
      // step always runs first.
      CodeBeamerV3PositionUpdater positionUpdater = new CodeBeamerV3PositionUpdater(restClient, artifactDelta, repositoryStateProvider);
      updateParent(artifactDelta, positionUpdater);
      updateSiblings(artifactDelta, positionUpdater);
   }

   /**
    * Throws ArtifactNotFoundException whenever CodeBeamerIdRetriever.isValidFormattedId rejects
    * the formatted ID.
    */
   private void checkArtifactHandle(ArtifactDelta artifactDelta) {
      String id = artifactDelta.toArtifact().getAttributeChecked(ArtifactFields.FORMATTED_ID);
      if (!CodeBeamerIdRetriever.isValidFormattedId(id)) {
         throw new ArtifactNotFoundException("ID should be numeric. Provided ID was " + id);
      }
   }

   private void updateArtifactOnServer(ToModelValueConversion conversion, final Set<Field<?>> changedFields,
         ArtifactDelta artifactDelta) {
      // The PUT is skipped when no changed field qualifies, for example a delta that only adds
      // comments or only changes links.
      if (fieldsToUpdate(changedFields)) {
         CodeBeamerV3TrackerItemUpdateRequest request = createRequest(conversion, changedFields, artifactDelta);
         restClient.createPut("/items/{#$formattedid}/fields", new Object[]{}).execute(Void.class, request);
      }
   }

   private boolean fieldsToUpdate(final Set<Field<?>> changedFields) {
      // True when at least one changed field passes includeInUpdateRequest. For an empty set
      // allMatch returns true, so the result is false and no PUT is sent.
      return !changedFields.stream().allMatch(FieldPredicates.not(includeInUpdateRequest()));
   }

   /**
    * Builds plain field values and per-table values. It runs person reconciliation over both only
    * when the changed fields need it, then flattens the table map into one value per table.
    */
   private CodeBeamerV3TrackerItemUpdateRequest createRequest(ToModelValueConversion conversion,
         final Set<Field<?>> changedFields, ArtifactDelta artifactDelta) {
      List<CodeBeamerV3FieldValue> fieldValues = getFieldValues(conversion, changedFields);
      Map<String, List<CodeBeamerV3FieldValue>> tableValues = getTableValues(conversion, changedFields, artifactDelta);

      final CodeBeamerV3PersonValueReconciler personValueReconciler = new CodeBeamerV3PersonValueReconciler(changedFields);
      if (personValueReconciler.needsReconciliation()) {
         fieldValues = personValueReconciler.reconcile(fieldValues, restClient);
         // Replaces each table's list under its existing key; no keys are added or removed while
         // the map is being iterated.
         tableValues.forEach((tableId, values) -> tableValues.put(tableId, personValueReconciler.reconcile(values, restClient)));
      }

      return new CodeBeamerV3TrackerItemUpdateRequest(fieldValues, CodeBeamerTableValueHandler.convertTableFieldValue(tableValues));
   }

   /**
    * Groups the qualifying changed table cells by table ID, then adds the current server values of
    * untouched cells in those same tables.
    */
   private Map<String, List<CodeBeamerV3FieldValue>> getTableValues(ToModelValueConversion conversion,
         final Set<Field<?>> changedFields, ArtifactDelta artifactDelta) {
      final CodeBeamerTableValueHandler tableValueHandler = new CodeBeamerTableValueHandler(conversions, restClient);
      final Map<String, List<CodeBeamerV3FieldValue>> tableValues = tableValueHandler.getTableValues(changedFields, conversion,
            includeInUpdateRequest());
      tableValueHandler.includeExistingTableValues(artifactService, artifactDelta.toArtifact().toHandle(), tableValues);
      return tableValues;
   }

   /**
    * Table fields are excluded here because createRequest sends them separately. Fields whose
    * conversion yields null are dropped.
    */
   private List<CodeBeamerV3FieldValue> getFieldValues(ToModelValueConversion conversion,
         final Set<Field<?>> changedFields) {
      return changedFields //
            .stream() //
            .filter(includeInUpdateRequest()) //
            .filter(not(CodeBeamerV3FieldPredicates.isTableField())) //
            .map(field -> {
               return convertFieldValues(field, conversion);
            }) //
            .filter(Objects::nonNull) //
            .collect(Collectors.toList());
   }

   /**
    * A field goes into the PUT only if it is writeable. Comments, association fields and hierarchy
    * fields are excluded because later steps in updateArtifact send them through their own calls.
    */
   private FieldPredicate includeInUpdateRequest() {
      return FieldPredicates.and(writeable(), //
            not(FieldPredicates.fieldTemplate(ArtifactFields.COMMENTS)), //
            not(CodeBeamerV3FieldPredicates.isAssociationField()), //
            not(isHierarchyField()));
   }

   /**
    * Called after internal associations have been updated, and receives the same conversion.
    */
   protected abstract void updateExternalAssociationFields(ArtifactDelta artifactDelta, ToModelValueConversion conversion);

   /**
    * Only changed fields whose components are ArtifactLink and that match the association
    * predicate are processed, one field at a time.
    */
   private void updateInternalAssociationFields(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
      FieldIterable.from(artifactDelta.getChangedFields()) //
            .componentType(ArtifactLink.class) //
            .stream() //
            .filter(CodeBeamerV3FieldPredicates.isAssociationField()) //
            .forEach(field -> addAndDeleteInternalAssociations(artifactDelta, field, conversion));
   }

   /**
    * Removed links are deleted before added links are posted.
    */
   private void addAndDeleteInternalAssociations(ArtifactDelta artifactDelta, Field<List<ArtifactLink>> linkField,
         ToModelValueConversion conversion) {
      final ArtifactLinksDelta delta = artifactDelta.getArtifactLinksDelta(linkField);
      deleteInternalAssociations(delta);
      addInternalAssociations(delta, linkField, conversion);

   }

   /**
    * Sends one DELETE per removed link, addressed by the link's own ID attribute rather than by
    * the target item.
    */
   private void deleteInternalAssociations(final ArtifactLinksDelta delta) {
      List<ArtifactLink> removedLinks = delta.getRemovedValues();
      for (ArtifactLink removed : removedLinks) {
         restClient.createDelete("/associations/{id}", //
               new Object[]{removed.getAttributeChecked(ArtifactLinkFields.ID)}) //
               .execute(Void.class);
      }
   }

   /**
    * All added links are converted in a single call into association models, and then each model
    * is sent in its own POST.
    */
   private void addInternalAssociations(final ArtifactLinksDelta delta, Field<List<ArtifactLink>> linkField,
         ToModelValueConversion conversion) {
      List<ArtifactLink> addedLinks = delta.getNewValues();
      List<CodeBeamerV3Association> associations = //
            conversion.convert(linkField, addedLinks).toListOf(CodeBeamerV3Association.class);
      for (CodeBeamerV3Association added : associations) {
         restClient.doPost("/associations", CodeBeamerV3Association.class, added);
      }
   }

   private @Nullable CodeBeamerV3FieldValue convertFieldValues(Field<?> field, ToModelValueConversion conversion) {
      return conversion.convertValueOf(field).to(CodeBeamerV3FieldValue.class);
   }

   /**
    * Successor, predecessor, absolute position and parent are all excluded from the field PUT and
    * handled by the position updater.
    */
   private FieldPredicate isHierarchyField() {
      return FieldPredicates.or(fieldTemplate(CodeBeamerFieldTemplates.SUCCESSOR), fieldTemplate(CodeBeamerFieldTemplates.PREDECESSOR),
            fieldTemplate(CodeBeamerFieldTemplates.ABSOLUTE_POSITION), fieldTemplate(ArtifactFields.PARENT_ARTIFACT));
   }

   /**
    * Validation may throw RetryOperationException, which happens before the lock is taken and
    * before anything moves.
    */
   private void updateParent(ArtifactDelta artifactDelta, CodeBeamerV3PositionUpdater positionUpdater) {
      if (parentChanged(artifactDelta)) {
         validateParent(artifactDelta);
         moveItemUnderParent(positionUpdater);
      }
   }

   private boolean parentChanged(ArtifactDelta artifactDelta) {
      return artifactDelta.getChangedFields().stream()
            .anyMatch(FieldPredicates.fieldTemplate(ArtifactFields.PARENT_ARTIFACT));
   }

   private void validateParent(ArtifactDelta artifactDelta) {
      // When the parent was cleared, the descendant check is skipped and the move proceeds.
      if (artifactDelta.toArtifact().isAttributeEmpty(ArtifactFields.PARENT_ARTIFACT)) {
         return;
      }
      checkParentIsNotDescendant(artifactDelta);
   }

   /**
    * Reads the outline below this item in its tracker. If the new parent appears there, the
    * operation is retried. For example, moving item 10 under 12 while the outline of 10 lists 12
    * throws RetryOperationException.
    */
   private void checkParentIsNotDescendant(ArtifactDelta artifactDelta) {
      String id = artifactDelta.toArtifact().getAttributeChecked(ArtifactFields.FORMATTED_ID);
      String parentId = CodeBeamerV3PositionUpdater.getIdFromArtifactLink(ArtifactFields.PARENT_ARTIFACT, artifactDelta);
      String trackerId = artifactDelta.toArtifact().getAttributeChecked(ArtifactFields.TYPE).getId();

      String path = UriUtil.replaceUriVariables("/trackers/{id}/outline?parentItemId={itemId}",
            new Object[]{trackerId, id});

      CodeBeamerV3OutlineResponse response = null;

      // A ConnectorException whose message contains the "outline is not supported" phrase, matched
      // case-insensitively, is swallowed. That leaves response null and skips the check; any other
      // error is rethrown.
      try {
         response = restClient.doGet(path, CodeBeamerV3OutlineResponse.class);
      } catch (ConnectorException e) {
         if (!e.getMessage().toLowerCase().contains("outline is not supported on this tracker")) {
            throw e;
         }
      }
      if (response != null && response.getOutlineItems().stream() //
            .anyMatch(item -> item.getItemId().equals(parentId))) {
         throw new RetryOperationException(
               new ConnectorException("Parent is not in the right place yet. This exception should resolve itself"
                     + " automatically; no user action is required."));
      }
   }

   private void moveItemUnderParent(CodeBeamerV3PositionUpdater positionUpdater) {
      acquirePositionUpdateLock();
      positionUpdater.updatePosition();
   }

   private void updateSiblings(ArtifactDelta artifactDelta, CodeBeamerV3PositionUpdater positionUpdater) {
      if (shouldUpdateSiblingFields(artifactDelta)) {
         updatePositionUnderCurrentParent(positionUpdater);
      }

   }

   /**
    * True when predecessor or successor changed, or when the parent changed and the schema has an
    * absolute-position field. The artifact must also have a non-empty predecessor or successor.
    * For example, if only the parent changed and a predecessor is set, the result is true; if both
    * neighbours are empty, it is false.
    */
   private boolean shouldUpdateSiblingFields(ArtifactDelta artifactDelta) {
      return (artifactDelta.getChangedFields().contains(CodeBeamerFields.PREDECESSOR) //
            || artifactDelta.getChangedFields().contains(CodeBeamerFields.SUCCESSOR)
            || (parentChanged(artifactDelta)
                  && artifactDelta.toArtifact().getSchema().hasField(CodeBeamerFieldTemplates.ABSOLUTE_POSITION)))
            && (!artifactDelta.toArtifact().isAttributeEmpty(CodeBeamerFieldTemplates.PREDECESSOR)
                  || !artifactDelta.toArtifact().isAttributeEmpty(CodeBeamerFieldTemplates.SUCCESSOR));
   }

   /**
    * The lock is requested before the position update, the same way moveItemUnderParent does it.
    */
   private void updatePositionUnderCurrentParent(CodeBeamerV3PositionUpdater positionUpdater) {
      acquirePositionUpdateLock();
      positionUpdater.updateArtifactPosition();
   }

   private void acquirePositionUpdateLock() {
      positionUpdateLock.get();
   }

}
