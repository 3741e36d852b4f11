/*
 * Factory methods that each return a preconfigured field builder, which schema classes in this
 * package finish with create(), sometimes after adding readOnly(). Every method starts from a
 * Fields.new...Field() call and chains mapping, identity, label and constraint settings onto it.
 * The public methods cover general artifact fields such as project, parent, name, revision and
 * timestamps. The package-private ones serve the worklog schemas and the connector's own ID
 * template. The date-bounded builders share MIN_DATE and MAX_DATE.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/*
 * Builders for fields that are shared across field definitions.
 */
public class ProjectServerFieldBuilders {

    public static ValueWithLabelFieldBuilder project() {
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).required();
    }

    public static ArtifactLinkFieldBuilder parent() {
        return Fields.newArtifactLinkField().mapsTo(ArtifactFields.PARENT_ARTIFACT).identity("Parent");
    }

    /**
     * Summary text is limited to 255 characters, and tab characters are rejected.
     */
    public static final StringFieldBuilder name() {
        return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("Name").label("Name").maxLength(255)
                .illegalCharacters("\t");
    }

    /**
     * The field is required yet read-only, so a value must be present but the caller cannot set
     * it.
     */
    public static final DefaultFieldBuilder<Revision> revision() {
        return Fields.newRevisionField().mapsTo(ArtifactFields.REVISION).required().readOnly();
    }

    public static final StringFieldBuilder formattedId() {
        return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required().readOnly();
    }

    public static final DateTimeFieldBuilder created() {
        return Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED).required().identity("Created")
                .label("Created").minValue(MIN_DATE).maxValue(MAX_DATE).readOnly();
    }

    public static final DateTimeFieldBuilder modified() {
        return Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).required().identity("Modified")
                .label("Modified").minValue(MIN_DATE).maxValue(MAX_DATE).readOnly();
    }

    static final StringFieldBuilder id() {
        return Fields.newStringField().mapsTo(ProjectServerFieldTemplates.ID).readOnly().required();
    }

    /**
     * There is no mapsTo call here, so this field is known only through its IsManual identity.
     */
    static final DefaultFieldBuilder<Boolean> manual() {
        return Fields.newBooleanField().identity("IsManual").label("Manually Schedule")
                .volatility(Volatility.VOLATILE_WHEN_EMPTY).requiredIfNonEmpty();
    }

    /**
     * Values range from 60 milliseconds up to one day, with precision constrained in units of 60
     * milliseconds.
     */
    static final DurationFieldBuilder duration() {
        return Fields.newDurationField().mapsTo(WorklogFields.DURATION).constrainPrecision(60L, TimeUnit.MILLISECONDS)
                .minValue(60L, TimeUnit.MILLISECONDS).maxValue(1L, TimeUnit.DAYS).required();
    }

    /**
     * The explicit +0000 offset fixes both bounds as UTC instants whatever the JVM default zone
     * is. Calling a static method first completes class initialization, so these fields are set
     * before created(), modified() or start() read them, even though they are declared below those
     * methods.
     */
    private static final Date MIN_DATE = DateFieldBuilder.newIso8601Date("1984-01-01T00:00:00.000+0000");
    private static final Date MAX_DATE = DateFieldBuilder.newIso8601Date("2149-12-30T00:00:00.000+0000");

    static DateFieldBuilder start() {
        return Fields.newDateField().mapsTo(WorklogFields.START).minValue(MIN_DATE).maxValue(MAX_DATE).required();
    }

    static final DefaultFieldBuilder<PersonHandle> worker() {
        return Fields.newPersonHandleField().mapsTo(WorklogFields.WORKER).required();
    }

    /**
     * Not instantiable; every member is static.
     */
    private ProjectServerFieldBuilders() {
    }
}
