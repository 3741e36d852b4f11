/*
 * Performs a transition on the v1 API by fetching the server's preview of the item after that
 * transition, overlaying the changed fields from the delta, and writing the whole item back with a
 * PUT to /item. The fetch must come first, since every change is written into the object the
 * server returned; fields absent from the delta keep the server's values. The comment field is
 * handled separately and stored as a transition comment object under the comments attribute. Use
 * of this operation is tied to the CodeBeamerDoesNotSupportV3 condition.
 */
package com.selvovo.connector.intland.codebeamer.transition;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerValueConversionHelper;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItemUpdateRequest;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTransition;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTransitionComment;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import javax.inject.Inject;

/**
 * CodeBeamer-specific operation to perform a transition.
 */
@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerPerformTransitionOperation extends PerformArtifactTransitionOperation {

    @Inject
    private CodeBeamerV1RestClientProvider client;

    @Inject
    private Conversions conversions;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta delta) {
        RestClient v1Client = client.getRestClient();
        CodeBeamerItemUpdateRequest itemAfterTransition = fetchModel(v1Client);
        // The conversion is bound to the target transition, so the value of each changed field is
        // read from that transition, while the delta only decides which fields are touched.
        ToModelValueConversion conversion = conversions.forEntity(delta.toTransition());
        delta.getChangedFields().forEach(f -> setChangedFieldValue(f, conversion, itemAfterTransition));
        v1Client.createPut("/item").execute(Void.class, itemAfterTransition);
    }

    private CodeBeamerItemUpdateRequest fetchModel(RestClient v1Client) {
        CodeBeamerTransition transition = v1Client.doGet("/item/{#$formattedid}{#transition-id:unencoded}",
                CodeBeamerTransition.class);
        return transition.getItemWithTransitionChanges();
    }

    private void setChangedFieldValue(Field<?> field, ToModelValueConversion conversion,
            CodeBeamerItemUpdateRequest item) {
        // Matched by field template rather than identity, so any field mapped to COMMENT takes
        // this branch instead of the generic attribute path.
        if (TransitionFields.COMMENT.equals(field.getFieldTemplate())) {
            setNewCommentOnItem(conversion, item);
        } else {
            Object value = CodeBeamerValueConversionHelper.convertValueToModelObject(conversion, field);
            item.setAttribute(field.getIdentity(), value);
        }
    }

    private void setNewCommentOnItem(ToModelValueConversion conversion, CodeBeamerItemUpdateRequest item) {
        String commentContent = conversion.convertValueOf(TransitionFields.COMMENT).to(String.class);
        // A null comment leaves the comments attribute as the server sent it in the preview.
        if (commentContent != null) {
            Object value = new CodeBeamerTransitionComment(commentContent);
            item.setAttribute("comments", value);
        }
    }
}
