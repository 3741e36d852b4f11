/*
 * Converts between codeBeamer tracker references and the labelled values of an artifact's type
 * field. Toward the entity, the tracker uri becomes a formatted id, which is looked up in the type
 * field's options or added to them. Toward the model, the id becomes a tracker uri, and the
 * reference is tied to the artifact's project, which is itself converted through the shared
 * conversions service.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerProject;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTypeReference;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerTypeReferenceConverter implements ToEntityValueConverter<CodeBeamerTypeReference, ValueWithLabel>,
        ToModelValueConverter<ValueWithLabel, CodeBeamerTypeReference> {

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Override
    @Nullable
    public ValueWithLabel toEntityValue(Entity source, Field<ValueWithLabel> field, CodeBeamerTypeReference value) {
        return convertToValueWithLabel(value, source, optionsProvider);
    }

    @Override
    @Nullable
    public CodeBeamerTypeReference toModelValue(Entity target, Field<ValueWithLabel> field, ValueWithLabel value) {
        // The project is converted first because the reference embeds it; this depends on a
        // registered ValueWithLabel to CodeBeamerProject converter such as
        // CodeBeamerProjectConverter.
        CodeBeamerProject codeBeamerProject = conversions.forEntity(target)
                .convertValueOf(ArtifactFields.PROJECT)
                .to(CodeBeamerProject.class);
        return new CodeBeamerTypeReference(CodeBeamerIdRetriever.getTrackerUriFromId(value.getId()), value.getLabel(),
                codeBeamerProject);
    }

    /**
     * Public and static so that other code can resolve a type reference with its own options
     * provider; the source schema must contain the TYPE field, since it is fetched with
     * getFieldChecked.
     */
    public static ValueWithLabel convertToValueWithLabel(CodeBeamerTypeReference typeReference,
            Entity source, ArtifactOptionsProvider optionsProvider) {
        Field<?> field = source.getSchema().getFieldChecked(ArtifactFields.TYPE);
        // getOrCreateById returns the option with that id or creates one, so a tracker that is not
        // yet a known option still yields a value.
        return optionsProvider.getOptions(source, field).getOrCreateById(getTypeReferenceId(typeReference));
    }

    private static String getTypeReferenceId(CodeBeamerTypeReference typeReference) {
        return CodeBeamerIdRetriever.getTrackerFormattedIdFromUri(typeReference.getUri());
    }
}
