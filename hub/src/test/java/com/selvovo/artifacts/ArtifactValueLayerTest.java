package com.selvovo.artifacts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.ArtifactSerializer;
import com.selvovo.artifacts.serialization.SchemaSerializer;
import com.selvovo.artifacts.serialization.SerializationException;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The value rules the hub relies on: checked access, schema checks, deltas of working copies and JSON round trips.
 */
class ArtifactValueLayerTest {

	/**
	 * TITLE is required and limited to 80 characters; the required flag and these constraints must
	 * survive the schema round trip below.
	 */
	private static final Field<String> TITLE = Fields.newStringField().identity("title").label("Title").maxLength(80)
			.required().create();
	private static final Field<Long> POINTS = Fields.newLongField().identity("points").label("Points").create();
	private static final Field<List<ValueWithLabel>> TAGS = Fields.newMultiValueWithLabelField().identity("tags")
			.label("Tags").create();

	private static final Field<Date> DUE = Fields.newDateTimeField().identity("due").label("Due").create();
	private static final Field<Duration> SPENT = Fields.newDurationField().identity("spent").label("Spent").create();
	private static final Field<RichText> NOTES = Fields.newRichTextField().identity("notes").label("Notes").create();

	/**
	 * The schema includes the SQL handle's ID field, so the validation that passes below must set
	 * the ID as well as the title.
	 */
	private static final Schema SCHEMA = new Schema(
			ImmutableList.of(SqlArtifactHandleSchema.ID, TITLE, POINTS, TAGS, DUE, SPENT, NOTES));

	private static final ArtifactRepositoryHandle REPOSITORY = new ArtifactRepositoryHandle(SqlConnector.KIND, "r1");

	private static ArtifactWorkingCopy newWorkingCopy() {
		return new ArtifactWorkingCopy(SCHEMA, new SqlConnector().getArtifactHandleSchema(), REPOSITORY);
	}

	/**
	 * A stored artifact with ID 7, title "Old title" and 3 points; the delta test compares against
	 * these values.
	 */
	private static Artifact existingArtifact() {
		return newWorkingCopy().setAttribute(SqlArtifactHandleSchema.ID, 7L).setAttribute(TITLE, "Old title")
				.setAttribute(POINTS, 3L).toArtifact();
	}

	@Test
	void checkedAccessThrowsForMissingValuesOnly() {
		ArtifactWorkingCopy copy = newWorkingCopy().setAttribute(TITLE, "Title");

		assertThat(copy.getAttributeChecked(TITLE)).isEqualTo("Title");
		// An unset single value reads as null, and an unset multi-value reads as an empty list;
		// neither read throws.
		assertThat(copy.getAttribute(POINTS)).isNull();
		assertThat(copy.getAttribute(TAGS)).isEmpty();
		// Only the checked getter throws for a missing value, and its message names the field
		// identity.
		assertThatThrownBy(() -> copy.getAttributeChecked(POINTS)).isInstanceOf(IllegalStateException.class)
				.hasMessageContaining("points");
		// A field outside the schema is refused with IllegalArgumentException, even by the
		// unchecked getter.
		assertThatThrownBy(() -> copy.getAttribute(Fields.newStringField().identity("other").create()))
				.isInstanceOf(IllegalArgumentException.class).hasMessageContaining("not part of the schema");
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void schemaRefusesWrongTypesAndMissingRequiredValues() {
		ArtifactWorkingCopy copy = newWorkingCopy();

		// The raw casts get past generics so that the runtime type check is reached; its message
		// names the field.
		assertThatThrownBy(() -> copy.setAttribute((Field) POINTS, "three")).isInstanceOf(IllegalArgumentException.class)
				.hasMessageContaining("points");
		assertThatThrownBy(() -> copy.setAttribute((Field) TAGS, ImmutableList.of("not a value with label")))
				.isInstanceOf(IllegalArgumentException.class).hasMessageContaining("tags");
		// A refused set leaves the stored value unchanged.
		assertThat(copy.getAttribute(POINTS)).isNull();

		// An empty string counts as missing for a required field, so validation reports an error.
		copy.setAttribute(TITLE, "");
		ValidationStatus status = copy.validate();
		assertThat(status.isError()).isTrue();
		assertThat(status.getMessage()).contains("Title is required");

		assertThat(copy.setAttribute(TITLE, "Set").setAttribute(SqlArtifactHandleSchema.ID, 1L).validate().isError())
				.isFalse();
	}

	@Test
	void deltaOfWorkingCopyListsExactlyTheChangedFields() {
		Artifact original = existingArtifact();

		// Setting POINTS to its current 3 and TAGS to an empty list, which is what unset tags read
		// as, are not changes. Only TITLE ends up in the delta.
		ArtifactWorkingCopy copy = original.createWorkingCopy().setAttribute(TITLE, "New title")
				.setAttribute(POINTS, 3L).setAttribute(TAGS, ImmutableList.of());
		ArtifactDelta delta = copy.toDelta();

		assertThat(delta.getChangedFields()).containsExactly(TITLE);
		assertThat(delta.getChangedFieldOriginalValue(TITLE)).isEqualTo("Old title");
		assertThat(delta.toArtifact().getAttribute(TITLE)).isEqualTo("New title");
		assertThat(delta.toArtifact().getAttribute(POINTS)).isEqualTo(3L);
		// Changing the working copy leaves the artifact it came from untouched.
		assertThat(original.getAttribute(TITLE)).isEqualTo("Old title");

		// Clearing a set value counts as a change. A fresh copy with no original lists exactly
		// what was set on it.
		assertThat(original.createWorkingCopy().clearAttribute(POINTS).toDelta().getChangedFields())
				.containsExactly(POINTS);
		assertThat(newWorkingCopy().setAttribute(TITLE, "New").toDelta().getChangedFields()).containsExactly(TITLE);
	}

	@Test
	void serializersWriteWhatTheyReadBack() {
		ConnectorRegistry registry = ConnectorRegistry.builder().create();
		Artifact artifact = existingArtifact().createWorkingCopy()
				.setAttribute(TAGS, ImmutableList.of(ValueWithLabel.create("a", "Alpha")))
				.setAttribute(DUE, new Date(1700000000123L)).setAttribute(SPENT, Duration.create(90, TimeUnit.MINUTES))
				.setAttribute(NOTES, RichText.createTextPlain("Some notes")).toArtifact();
		ArtifactSerializer serializer = ArtifactSerializer.instance(registry);

		// After the JSON round trip, the values, the repository handle and the labelled tags must
		// all come back equal.
		Artifact read = serializer.deserialize(serializer.serialize(artifact));

		assertThat(read.valueEquals(artifact)).isTrue();
		assertThat(read.getRepositoryHandle()).isEqualTo(REPOSITORY);
		assertThat(read.getAttribute(TAGS)).containsExactly(ValueWithLabel.create("a", "Alpha"));

		// A schema round trip must keep the field types, component types, constraints, the
		// required flag and the handle field's template.
		Schema schema = SchemaSerializer.instance().deserialize(SchemaSerializer.instance().serialize(SCHEMA));
		assertThat(schema).isEqualTo(SCHEMA);
		Field<?> title = schema.getFieldByIdentity("title");
		assertThat(title.isRequired()).isTrue();
		assertThat(title.getType()).isEqualTo(String.class);
		assertThat(title.getConstraints()).isEqualTo(TITLE.getConstraints());
		assertThat(schema.getFieldByIdentity("spent").getType()).isEqualTo(Duration.class);
		assertThat(schema.getFieldByIdentity("tags").getComponentType()).isEqualTo(ValueWithLabel.class);
		assertThat(schema.getFieldByIdentity(SqlArtifactHandleSchema.ID.getIdentity()).getFieldTemplate())
				.isEqualTo(SqlArtifactHandleSchema.ID.getFieldTemplate());

		// Truncated JSON is reported as SerializationException.
		assertThatThrownBy(() -> serializer.deserialize("{\"repository\": 3")).isInstanceOf(SerializationException.class);
	}
}
