/*
 * Converts artifact link lists for CodeBeamer V3 fields. Outgoing,
 * CodeBeamerV3ArtifactLinkValueHelper turns each link into a reference object of the field's
 * REFERENCE_TYPE, and the factory wraps the list. Incoming, one reference becomes one link, whose
 * target handle carries the reference id as its formatted id. The injected handle and link
 * builders are fields of the converter, and toEntityValue both fills them and builds from them
 * within one call.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3MultiArtifactLinkValueConverter implements ToModelValueConverter<List<ArtifactLink>, CodeBeamerV3FieldValue>,
        ToEntityValueConverter<CodeBeamerV3Object, ArtifactLink> {

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactLinkBuilder linkBuilder;

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<List<ArtifactLink>> field, List<ArtifactLink> value) {
        // Read once per call and applied to every link, so all links of one field share one
        // reference type.
        String referenceType = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.REFERENCE_TYPE);
        List<CodeBeamerV3Object> values = getValues(value, referenceType);
        return CodeBeamerV3FieldValueFactory.getFieldValue(field, values);
    }

    private List<CodeBeamerV3Object> getValues(List<ArtifactLink> value, String referenceType) {
        CodeBeamerV3ArtifactLinkValueHelper helper = new CodeBeamerV3ArtifactLinkValueHelper();
        // Order and size follow the input list; an empty list gives an empty reference list.
        return value.stream().map(link -> helper.getValue(link, referenceType)).collect(Collectors.toList());
    }

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, CodeBeamerV3Object value) {
        // The id is written into the injected handle builder, and the next line creates the target
        // handle from it, so these two steps must stay in this order.
        conversions.forEntity(handleBuilder).convert(value.getId()).applyTo(ArtifactFields.FORMATTED_ID);
        return linkBuilder.target(handleBuilder.create()).create();
    }
}
