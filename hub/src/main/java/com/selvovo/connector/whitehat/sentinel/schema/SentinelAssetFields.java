/*
 * Collects asset fields that SentinelDastAssetArtifactSchema adds to its schema through getFields.
 * Every field built here from Fields is read-only. ASSET_ID, PROJECT and TAGS start from
 * SentinelFieldBuilders, and of these only PROJECT adds readOnly itself.
 */
package com.selvovo.connector.whitehat.sentinel.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelToEntityValueConverter;

import java.util.List;

public class SentinelAssetFields {

    /**
     * Only the label is set here; the rest of the field's definition comes from formattedId.
     */
    public static final Field<String> ASSET_ID = SentinelFieldBuilders.formattedId().label("WhiteHat Asset ID").create();

    public static final Field<String> ASSET_OWNER = Fields.newStringField()
            .label("Asset Owner")
            .identity("assetOwnerName")
            .readOnly()
            .create();

    public static final Field<String> CUSTOM_ASSET_ID = Fields.newStringField()
            .label("Custom Asset ID")
            .identity("customAssetId")
            .readOnly()
            .create();

    public static final Field<Long> CLIENT_ID = Fields.newLongField()
            .label("Client ID")
            .identity("clientId")
            .readOnly()
            .create();

    public static final Field<String> ORGANIZATION = Fields.newStringField()
            .label("Organization")
            .identity("organization")
            .readOnly()
            .create();

    public static final Field<String> PHASE = Fields.newStringField()
            .label("Asset Phase")
            .identity("assetPhase")
            .readOnly()
            .create();

    /**
     * Declared as depending on SentinelFields.TYPE and flagged with COMPOSITE_CONVERSION for
     * SentinelToEntityValueConverter.
     */
    public static final Field<ValueWithLabel> PROJECT = SentinelFieldBuilders.project()
            .dependsOn(SentinelFields.TYPE)
            .property(SentinelToEntityValueConverter.COMPOSITE_CONVERSION,
                    true)
            .readOnly()
            .create();

    public static final Field<String> SCAN_STATUS = Fields.newStringField()
            .label("Scan Status")
            .identity("assetScanStatus")
            .readOnly()
            .create();

    public static final Field<String> STATUS = Fields.newStringField()
            .label("Status")
            .identity("status")
            .readOnly()
            .create();

    /**
     * Everything about the tags field, including whether it is editable, comes from the tags
     * builder, since nothing is added here.
     */
    public static final Field<List<ValueWithLabel>> TAGS = SentinelFieldBuilders.tags().create();

    /**
     * Returns all ten fields declared above as an immutable list. The list's order, not the
     * declaration order, is the order they take in SentinelDastAssetArtifactSchema's schema.
     */
    static List<Field<?>> getFields() {
        return ImmutableList.of(ASSET_OWNER, SCAN_STATUS, CLIENT_ID, ASSET_ID, ORGANIZATION, PHASE, PROJECT, STATUS, TAGS, CUSTOM_ASSET_ID);
    }
}
