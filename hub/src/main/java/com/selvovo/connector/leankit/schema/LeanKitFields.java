/*
 * Defines the fields of a LeanKit card through the Fields builders. Some are mapped to LeanKit
 * templates or standard artifact fields, and others get their own identity and label. The builder
 * methods at the top return unfinished builders, so other schema classes can add flags before
 * create(). listCommonFields joins most of these fields with the connected-card fields into one
 * list.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.AgilePlaceMarkupLanguage;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeanKitFields {

    /**
     * Returns a builder rather than a field so each caller picks its own flags: BOARD here adds
     * readOnly, while LeanKitSchemaScope.BOARD creates it without readOnly.
     */
    public static ValueWithLabelFieldBuilder boardField() {
        return Fields.newValueWithLabelField().mapsTo(LeanKitFieldTemplates.BOARD).required();
    }

    public static ValueWithLabelFieldBuilder typeField() {
        return Fields.newValueWithLabelField().mapsTo(LeanKitFieldTemplates.TYPE).required();
    }

    public static ValueWithLabelFieldBuilder cardTypeField() {
        return Fields.newValueWithLabelField().mapsTo(LeanKitFieldTemplates.CARD_TYPE).dependsOn(LeanKitFields.BOARD);
    }

    public static LongFieldBuilder cardIdField() {
        // Required and read-only together: the ID must be present but cannot be set through this
        // field.
        return Fields.newLongField().mapsTo(LeanKitFieldTemplates.ID).required().readOnly();
    }

    /**
     * Returns a new list of 31 fields. The first 16 are card fields, including the private INDEX.
     * The last 15 are the connected-card fields, in the same order as
     * LeanKitConnectedCardFields.getConnectedCardFields. TYPE is not among them.
     */
    public static List<Field<?>> listCommonFields() {
        List<Field<?>> fields = new ArrayList<Field<?>>();
        fields.add(BOARD);
        fields.add(TITLE);
        fields.add(PLANNED_START);
        fields.add(PLANNED_FINISH);
        fields.add(ACTUAL_START);
        fields.add(ACTUAL_FINISH);
        fields.add(SIZE);
        fields.add(DESCRIPTION);
        fields.add(PRIORITY);
        fields.add(TAGS);
        fields.add(PLANNING_SERIES);
        fields.add(TOP_LEVEL_PLANNING_INCREMENTS);
        fields.add(SUB_LEVEL_PLANNING_INCREMENTS);
        fields.add(ASSIGNED_USERS);
        fields.add(INDEX);
        fields.add(CUSTOM_ID_VALUE);
        fields.add(LeanKitConnectedCardFields.STARTED_COUNT);
        fields.add(LeanKitConnectedCardFields.STARTED_SIZE);
        fields.add(LeanKitConnectedCardFields.NOT_STARTED_COUNT);
        fields.add(LeanKitConnectedCardFields.NOT_STARTED_SIZE);
        fields.add(LeanKitConnectedCardFields.COMPLETED_COUNT);
        fields.add(LeanKitConnectedCardFields.COMPLETED_SIZE);
        fields.add(LeanKitConnectedCardFields.BLOCKED_COUNT);
        fields.add(LeanKitConnectedCardFields.TOTAL_COUNT);
        fields.add(LeanKitConnectedCardFields.TOTAL_SIZE);
        fields.add(LeanKitConnectedCardFields.PLANNED_START);
        fields.add(LeanKitConnectedCardFields.PLANNED_FINISH);
        fields.add(LeanKitConnectedCardFields.ACTUAL_START);
        fields.add(LeanKitConnectedCardFields.ACTUAL_FINISH);
        fields.add(LeanKitConnectedCardFields.PAST_DUE_COUNT);
        fields.add(LeanKitConnectedCardFields.PROJECTED_LAST_COUNT);
        return fields;
    }

    /**
     * Declared before TYPE, PRIORITY, TAGS and PLANNING_SERIES because their initializers pass it
     * to dependsOn, and a static field read before its initializer has run is still null.
     */
    public static final Field<ValueWithLabel> BOARD = boardField().readOnly().create();

    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(LeanKitFieldTemplates.TYPE)
            .dependsOn(BOARD).required().create();

    public static final Field<String> TITLE = Fields.newStringField().mapsTo(LeanKitFieldTemplates.SUMMARY)
            .maxLength(255).required().create();

    /**
     * The minimum is the Unix epoch, 1970-01-01T00:00:00Z, so any earlier planned date falls
     * outside the allowed range; PLANNED_FINISH uses the same bound.
     */
    public static final Field<Date> PLANNED_START = Fields.newDateField().mapsTo(LeanKitFieldTemplates.PLANNED_START)
            .minValue(Date.from(Instant.EPOCH)).create();

    public static final Field<Date> PLANNED_FINISH = Fields.newDateField().mapsTo(LeanKitFieldTemplates.PLANNED_FINISH)
            .minValue(Date.from(Instant.EPOCH)).create();

    /**
     * Package-private, unlike most fields here. As date-time fields, the actual dates keep a time
     * of day, while the planned dates above are plain dates.
     */
    static final Field<Date> ACTUAL_START = Fields.newDateTimeField().identity("actualStart")
            .label("Actual Start").readOnly().create();

    static final Field<Date> ACTUAL_FINISH = Fields.newDateTimeField().identity("actualFinish")
            .label("Actual Finish").readOnly().create();

    /**
     * Held as Long but bounded to 0 through Integer.MAX_VALUE (2147483647), so every accepted size
     * fits in an int.
     */
    public static final Field<Long> SIZE = Fields.newLongField().identity("size").label("Size")
            .minValue(0L).maxValue((long) Integer.MAX_VALUE).create();

    public static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
            .identity("description").mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION)
            .mediaType(AgilePlaceMarkupLanguage.MEDIA_TYPE).maxLength(19986).create();

    public static final Field<ValueWithLabel> PRIORITY = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PRIORITY)
            .dependsOn(BOARD).requiredIfNonEmpty().create();

    /**
     * The only multi-value field here that calls acceptsNewValues; like PRIORITY, it depends on
     * BOARD.
     */
    public static final Field<List<ValueWithLabel>> TAGS = Fields.newMultiValueWithLabelField().acceptsNewValues()
            .label("Tags").identity("tags").dependsOn(BOARD).create();

    public static final Field<List<ValueWithLabel>> PLANNING_SERIES = Fields.newMultiValueWithLabelField()
            .label("Planning Series").identity("planningSeries").dependsOn(BOARD).readOnly().create();

    /**
     * Marked with IS_PLANNING_INCREMENT so LeanKitFieldProperties.isPlanningIncrement() accepts
     * it. SUB_LEVEL_PLANNING_INCREMENTS is marked the same way, and both rely on PLANNING_SERIES
     * being initialised above.
     */
    public static final Field<List<ValueWithLabel>> TOP_LEVEL_PLANNING_INCREMENTS = Fields
            .newMultiValueWithLabelField().label("Top-level Planning Increments")
            .identity("topLevelPlanningIncrements").dependsOn(PLANNING_SERIES)
            .property(LeanKitFieldProperties.IS_PLANNING_INCREMENT, true).create();

    public static final Field<List<ValueWithLabel>> SUB_LEVEL_PLANNING_INCREMENTS = Fields
            .newMultiValueWithLabelField().label("Sub-level Planning Increments")
            .identity("subLevelPlanningIncrements").dependsOn(PLANNING_SERIES)
            .property(LeanKitFieldProperties.IS_PLANNING_INCREMENT, true).create();

    public static final Field<List<PersonHandle>> ASSIGNED_USERS = Fields.newMultiPersonHandleField()
            .label("Assigned Users").identity("assignedUsers").mapsTo(ArtifactFields.ASSIGNEES).create();

    /**
     * Private, so outside code reaches it only through listCommonFields; it maps to the standard
     * long rank.
     */
    private static final Field<Long> INDEX = Fields.newLongField().mapsTo(ArtifactFields.LONG_RANK)
            .identity("index").label("Index").readOnly().create();

    /**
     * The custom card ID is a free string of at most 50 characters, separate from the numeric ID
     * that cardIdField builds.
     */
    public static final Field<String> CUSTOM_ID_VALUE = Fields.newStringField()
            .identity("customId").label("Card ID").maxLength(50).create();

    private LeanKitFields() {
    }

}
