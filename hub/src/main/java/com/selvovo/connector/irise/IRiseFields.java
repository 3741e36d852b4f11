package com.selvovo.connector.irise;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Static holder of the iRise field definitions; it has no instances, so every field is built once
 * when the class loads.
 */
public class IRiseFields {
    private IRiseFields() {
    }

    /**
     * The Requirement Key (e.g., JR-1)
     */
    public static final Field<String> KEY = Fields.newStringField().mapsTo(IRiseFieldTemplates.KEY).required()
            .readOnly().create();

    /**
     * The Project Name (not key, but name)
     */
    public static final Field<ValueWithLabel> PROJECT = IRiseFieldBuilders.createProject().readOnly().create();

    /**
     * The Requirement Type (e.g., General)
     */
    public static final Field<ValueWithLabel> TYPE = IRiseFieldBuilders.createType().readOnly().create();

    /**
     * The parent Chapter in which the Artifact resides.
     */
    public static final Field<ArtifactLink> CHAPTER = IRiseFieldBuilders.createChapter().create();

    /**
     * Read-only here, while NAME below maps to the same SUMMARY target but is writable and capped
     * at 255 characters.
     */
    public static final Field<String> SUMMARY = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).required()
            .readOnly().create();

    /**
     * The text block on the Chapter (represented as a Label)
     */
    public static final Field<String> TEXT = Fields.newStringField().identity("$Text").label("Text").withLineBreaks()
            .required().create();

    /**
     * The image description (field only choose one: {@link IRiseFields#DESCRIPTION} or {@link IRiseFields#TEXT}
     */
    public static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
            .mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).identity("$Description").label("Description")
            .mediaType(MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Markdown")).create();

    /**
     * The CREATED date
     */
    public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED).required()
            .readOnly().create();

    /**
     * The MODIFIED date
     */
    public static final Field<Date> MODIFIED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).required()
            .readOnly().create();

    /**
     * The person who created the artifact
     */
    public static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR)
            .readOnly().create();

    /**
     * The person who last modified the artifact
     */
    public static final Field<PersonHandle> MODIFIED_BY = Fields.newPersonHandleField().identity("$ModifiedBy")
            .label("Modified By").mapsTo(ArtifactFields.MODIFIED_BY).readOnly().create();

    /**
     * Field that maps to the versionStamp.
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField().create();

    /**
     * The display ID (e.g., JR-1)
     */
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().readOnly().create();

    /**
     * Built with no identity, label or mapping, so it relies entirely on the builder's defaults
     * for comment fields.
     */
    public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().create();

    /**
     * URL to visit in iRise for the Simulation.
     */
    public static final Field<URI> SIMULATION_URL = Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
            .identity("$SimulationURL").label("Simulation URL").readOnly().create();

    /**
     * URL to visit in iRise for the live Chapter simulation.
     */
    public static final Field<URI> CHAPTER_SIMULATION_URL = Fields.newUriField().identity("$ChapterSimulationURL")
            .label("Chapter Simulation URL").readOnly().create();

    /**
     * Read-only flag; writes through this field are rejected by the schema.
     */
    public static final Field<Boolean> COMPLETED = Fields.newBooleanField().identity("$Completed").label("Completed")
            .readOnly().create();

    // Chapter fields (partial)

    /**
     * Name of the chapter field.
     */
    public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).maxLength(255)
            .required().create();

    /**
     * The Chapter Type (e.g., General)
     */
    public static final Field<ValueWithLabel> CHAPTER_TYPE = IRiseFieldBuilders.createChapterType().readOnly()
            .create();

    /**
     * Read-only numeric width; the builder decides identity and label.
     */
    public static final Field<Long> WIDTH = IRiseFieldBuilders.createWidth().readOnly().create();

    /**
     * Read-only numeric height, built the same way as WIDTH.
     */
    public static final Field<Long> HEIGHT = IRiseFieldBuilders.createHeight().readOnly().create();
    
    // hidden fields for use in adapters
    public static final Field<String> CONTENT_ID = Fields.newStringField().identity("id").label("Content ID").required().readOnly().create();
    /**
     * These adapter fields are required yet read-only, so they must be filled from the repository
     * response and never from incoming changes.
     */
    public static final Field<String> STYLE_ID = Fields.newStringField().identity("styleId").label("Style ID").required().readOnly().create();
    public static final Field<String> HORIZONTAL_SCROLL = Fields.newStringField().identity("horizontalScroll").label("Horizontal Scroll").required().readOnly().create();
    public static final Field<String> MEDIA = Fields.newStringField().identity("media").label("Media").required().readOnly().create();
    public static final Field<String> ALIGN = Fields.newStringField().identity("align").label("Align").required().readOnly().create();
    public static final Field<String> VERTICAL_SCROLL = Fields.newStringField().identity("verticalScroll").label("Vertical Scroll").required().readOnly().create();
    public static final Field<String> CLIP = Fields.newStringField().identity("clip").label("Clip").required().readOnly().create();
    /**
     * Also mapped to the parent artifact, separately from CHAPTER above, and read-only.
     */
    public static final Field<ArtifactLink> PARENT = Fields.newArtifactLinkField().mapsTo(ArtifactFields.PARENT_ARTIFACT).identity("parent").label("Parent").readOnly().create();
    
    /**
     * Url where the artifact can be found
     */
    public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly().create();
    
    /**
     * Read-only template choice; the builder supplies its identity and options.
     */
    public static final Field<ValueWithLabel> TEMPLATE = IRiseFieldBuilders.createTemplate().readOnly().create();

    /**
     * Mapped to the string rank, so ordering compares these values as strings, not numbers.
     */
    public static final Field<String> INDEX = Fields.newStringField().label("Index").identity("index").readOnly()
            .mapsTo(ArtifactFields.STRING_RANK).create();
    
    /**
     * Unlike most fields here it is writable and not required.
     */
    public static final Field<Boolean> SYNC_ENABLED = Fields.newBooleanField().label("Sync Enabled Flag").identity("syncEnabled").create();
}
