package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.Revision;

import java.nio.charset.StandardCharsets;

/**
 * Utility class for building PPM Pro-specific {@link com.selvovo.artifacts.schema.Field field} definitions.
 */
public class PpmProFieldBuilders {

    /**
     * Obtain a type field well-suited for use in any artifact scope
     */
    public static ValueWithLabelFieldBuilder type() {
        // Required on every scope that uses it; callers add readOnly where the type may not
        // change.
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).label("Entity Type").required();
    }

    /**
     * Obtain a project field well-suited for use in any artifact scope
     */
    public static ValueWithLabelFieldBuilder project() {
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).required();
    }

    public static ValueWithLabelFieldBuilder filter() {
        // Has no common mapping; identified only by "filter".
        return Fields.newValueWithLabelField().label("Filter").identity("filter").required();
    }

    /**
     * Obtain a revision field well-suited for use in any artifact scope
     */
    public static DefaultFieldBuilder<Revision> revision() {
        return Fields.newRevisionField().label("Revision").identity("revision");
    }

    public static StringFieldBuilder id() {
        // Required and read-only, so the id is never set by a client.
        return Fields.newStringField().mapsTo(PpmProFieldTemplates.ID).required().readOnly();
    }

    /**
     * Obtain a formatted id field well-suited for use in any artifact scope
     */
    public static StringFieldBuilder formattedId() {
        return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required();
    }

    public static RichTextFieldBuilder commentContent() {
        // Limit counts bytes, not characters: 30720 bytes holds 10240 three-byte UTF-8 characters.
        return Fields.newRichTextField().mapsTo(CommentFields.CONTENT).mediaType(MediaType.TEXT_HTML)
                .maxLengthInBytes(30720, StandardCharsets.UTF_8).required();
    }

    public static StringFieldBuilder commentTitle() {
        // Titles longer than 200 characters are rejected.
        return Fields.newStringField().identity("comment-title").label("Title").maxLength(200);
    }

    public static StringFieldBuilder commentInReplyTo() {
        return Fields.newStringField().mapsTo(CommentFields.IN_REPLY_TO);
    }

}
