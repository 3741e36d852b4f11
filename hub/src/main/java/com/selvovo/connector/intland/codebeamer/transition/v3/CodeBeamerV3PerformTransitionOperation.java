/*
 * Performs a transition on the v3 API in two requests: a PUT of field values to the item's fields
 * endpoint, then, if the transition carries one, a separate comment. The update request holds each
 * changed field that is writeable, not the comment, not a table field, and converts to a non-null
 * value. It also holds the status taken from the target transition, plus the table fields gathered
 * by the table value handler and combined with the artifact's existing table rows. The comment is
 * kept out of the PUT by includeInUpdateRequest and is only sent after the update call returns.
 */
package com.selvovo.connector.intland.codebeamer.transition.v3;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPredicates;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerTableValueHandler;
import com.selvovo.connector.intland.codebeamer.crud.v3.CodeBeamerV3CommentCreator;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerItemUpdateRequest;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3PerformTransitionOperation extends PerformArtifactTransitionOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactService artifactService;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta delta) {
        ToModelValueConversion conversion = conversions.forEntity(delta.toTransition());
        updateArtifactOnServer(conversion, delta.getChangedFields(), artifactHandle);
        addTransitionComment(delta, artifactHandle);
    }

    private void updateArtifactOnServer(ToModelValueConversion conversion, Set<Field<?>> changedFields,
            ArtifactHandle artifactHandle) {
        CodeBeamerV3TrackerItemUpdateRequest request = createRequest(conversion, changedFields, artifactHandle);
        client.createPut("/items/{#$formattedid}/fields").execute(Void.class, request);
    }

    private CodeBeamerV3TrackerItemUpdateRequest createRequest(ToModelValueConversion conversion,
            Set<Field<?>> fields, ArtifactHandle artifactHandle) {
        List<CodeBeamerV3FieldValue> fieldValues = getFieldValues(conversion, fields);
        // Table fields are built apart from the plain list because they go into the request's
        // separate table section after conversion by CodeBeamerTableValueHandler.
        Map<String, List<CodeBeamerV3FieldValue>> tableValues = getTableValues(conversion, fields, artifactHandle);
        // include the new status value set by the transition
        fieldValues.add(getStatusFieldValue(conversion));
        return new CodeBeamerV3TrackerItemUpdateRequest(fieldValues,
                CodeBeamerTableValueHandler.convertTableFieldValue(tableValues));
    }

    private Map<String, List<CodeBeamerV3FieldValue>> getTableValues(ToModelValueConversion conversion,
            Set<Field<?>> fields, ArtifactHandle artifactHandle) {
        CodeBeamerTableValueHandler tableValueHandler = new CodeBeamerTableValueHandler(conversions, client);
        Map<String, List<CodeBeamerV3FieldValue>> tableValues = tableValueHandler.getTableValues(fields, conversion,
                includeInUpdateRequest());
        // The map itself is passed to the handler together with the artifact service and handle,
        // so the artifact's existing rows can be combined with the changed ones before this same
        // map is returned.
        tableValueHandler.includeExistingTableValues(artifactService, artifactHandle, tableValues);
        return tableValues;
    }

    private List<CodeBeamerV3FieldValue> getFieldValues(ToModelValueConversion conversion, Set<Field<?>> fields) {
        return fields.stream()
                .filter(includeInUpdateRequest())
                .filter(FieldPredicates.not(CodeBeamerV3FieldPredicates.isTableField()))
                .map(field -> convertFieldValues(field, conversion))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Shared by the plain and table paths: read-only fields and the comment field never enter the
     * PUT, and the comment goes through addTransitionComment instead.
     */
    private FieldPredicate includeInUpdateRequest() {
        return FieldPredicates.and(FieldPredicates.writeable(),
                FieldPredicates.not(FieldPredicates.fieldTemplate(TransitionFields.COMMENT)));
    }

    private @Nullable CodeBeamerV3FieldValue convertFieldValues(Field<?> field, ToModelValueConversion conversion) {
        return conversion.convertValueOf(field).to(CodeBeamerV3FieldValue.class);
    }

    private CodeBeamerV3FieldValue getStatusFieldValue(ToModelValueConversion conversion) {
        // The status must convert to a value; a null result throws NullPointerException before any
        // request is sent.
        return Preconditions.checkNotNull(
                conversion.convertValueOf(ArtifactFields.STATUS).to(CodeBeamerV3FieldValue.class));
    }

    private void addTransitionComment(TransitionDelta delta, ArtifactHandle handle) {
        // An empty comment attribute skips the second request entirely.
        if (!delta.toTransition().isAttributeEmpty(TransitionFields.COMMENT)) {
            CodeBeamerV3CommentCreator.createTransitionCommentOnItem(client,
                    delta.toTransition().getAttributeChecked(TransitionFields.COMMENT), handle);
        }
    }
}
