/*
 * Copies the fields a search result needs, namely formatted id, summary and revision, from an item
 * into a partial artifact through a ToEntityValueConversion, with one overload per item model.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItem;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Item;

/**
 * Builder for partial artifacts.
 */
public class CodeBeamerPartialArtifactBuilder {

    /**
     * A multi-line string field mapped to the artifact summary, requested by the formatted-id
     * search alongside revision.
     */
    public static final Field<String> SUMMARY_FIELD = Fields.newStringField()
            .mapsTo(ArtifactFields.SUMMARY).withLineBreaks().create();

    /**
     * For V3 items the raw id serves as the formatted id, and the summary is read from the name
     * property.
     */
    public static void updatePartialArtifactBuilder(CodeBeamerV3Item item, ToEntityValueConversion conversion) {
        conversion.convert(item.getId()).applyTo(ArtifactFields.FORMATTED_ID);
        conversion.convert(item.getOtherProperty("name")).applyTo(ArtifactFields.SUMMARY);
        conversion.convert(item.getVersion()).applyTo(ArtifactFields.REVISION);
    }

    protected static void updatePartialArtifactBuilder(CodeBeamerItem item, ToEntityValueConversion conversion) {
        // V1 items derive their formatted id from the object through CodeBeamerIdRetriever.
        String itemFormattedId = CodeBeamerIdRetriever.getItemFormattedIdFromObject(item);
        conversion.convert(itemFormattedId).applyTo(ArtifactFields.FORMATTED_ID);
        conversion.convert(item.getName()).applyTo(ArtifactFields.SUMMARY);
        conversion.convert(item.getVersion()).applyTo(ArtifactFields.REVISION);
    }
}
