package com.selvovo.connector.whitehat.sentinel.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelToEntityValueConverter;

import java.util.List;

/**
 * Schema of a SAST asset (an application), used only when the SentinelIsSastAsset condition holds.
 */
@ConditionalOperation(SentinelIsSastAsset.class)
public class SentinelSastAssetArtifactSchema extends DefineArtifactSchemaOperation {

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // The order is inherited fields, then the asset fields, then the common fields. The
        // builder keeps that order and does not remove a field that is added twice.
        return ImmutableList.<Field<?>> builder().addAll(super.defineSchema(scope))
                .addAll(SentinelAssetFields.getFields())
                .add(SentinelFields.DESCRIPTION)
                .add(SentinelFields.ID)
                .add(SentinelFields.LOCATION)
                .add(SentinelFields.REVISION)
                .add(SentinelFields.TYPE)
                .build();
    }

    /**
     * The summary is read from the "label" property, the same one used for container summaries and
     * value labels.
     */
    public static final Field<String> APPLICATION_NAME = Fields.newStringField()
            .mapsTo(ArtifactFields.SUMMARY)
            .label("Application Name")
            .property(SentinelToEntityValueConverter.MODEL_VALUE_SOURCE, "label")
            .readOnly()
            .create();

    /**
     * The value is read by the identity "language" and is read-only, so it is never sent on
     * update.
     */
    public static final Field<String> LANGUAGE = Fields.newStringField()
            .label("Language")
            .identity("language")
            .readOnly()
            .create();
}
