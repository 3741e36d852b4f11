package com.selvovo.artifacts.spi.conversion;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The conversions of the SDK itself, without converters of a connector: strings of the repository into dates, rich
 * text and revisions, and back into strings.
 */
class StandardConversionTest {

	private static final Field<String> ID = Fields.newStringField().identity("id").label("ID").create();
	private static final Field<Date> DUE = Fields.newDateTimeField().identity("due").label("Due").create();
	private static final Field<Date> DAY = Fields.newDateField().identity("day").label("Day").create();
	private static final Field<RichText> NOTES = Fields.newRichTextField().identity("notes").label("Notes")
			.mediaType(MediaType.TEXT_HTML).create();
	private static final Field<Revision> REVISION = Fields.newRevisionField().identity("revision").label("Revision")
			.create();
	private static final Field<PersonHandle> OWNER = Fields.newPersonHandleField().identity("owner").label("Owner")
			.create();

	@Test
	void stringsBecomeDatesRichTextAndRevisionsAndBack() {
		// An injector with no modules and the default configuration leave only the SDK's own
		// converters, so no connector can change what these strings turn into.
		Conversions conversions = new Conversions(new ValueConversionConfiguration(), Guice.createInjector());
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(new Schema(ImmutableList.of(ID, DUE, DAY, NOTES, REVISION,
				OWNER)), new Schema(ImmutableList.of(ID)), new ArtifactRepositoryHandle("kind", "r1"));
		ToEntityValueConversion conversion = conversions.forEntity(copy);

		// The offset "+0000" names the same instant as "13:45:00Z", which is what the date
		// asserted below is parsed from.
		conversion.convert("2020-05-06T13:45:00.000+0000").applyTo(DUE);
		// A date without a time becomes midnight UTC of that day.
		conversion.convert("2020-05-06").applyTo(DAY);
		conversion.convert("<p>Hi</p>").applyTo(NOTES);
		// An ISO instant turns into a time-based revision, "42" into a number-based one, and other
		// text into a composite of that text (see the asserts below).
		conversion.convert("2020-05-06T13:45:00Z").applyTo(REVISION);
		// The one field maps to PersonFields.ID, so id("u1") fills the value the handle converts
		// back to "u1".
		PersonHandleBuilder person = new PersonHandleBuilder(new Schema(ImmutableList.of(
				Fields.newStringField().mapsTo(PersonFields.ID).identity("id").label("ID").create())), null) {
		};
		person.id("u1");
		copy.setAttribute(OWNER, person.create());

		Date due = Date.from(Instant.parse("2020-05-06T13:45:00Z"));
		assertThat(copy.getAttribute(DUE)).isEqualTo(due);
		assertThat(copy.getAttribute(DAY)).isEqualTo(Date.from(Instant.parse("2020-05-06T00:00:00Z")));
		assertThat(copy.getAttribute(NOTES)).isEqualTo(RichText.create("<p>Hi</p>", MediaType.TEXT_HTML));
		assertThat(copy.getAttribute(REVISION)).isEqualTo(Revision.timeBased(due));
		assertThat(conversion.convert("42").toTypeOf(REVISION)).isEqualTo(Revision.numberBased(42));
		assertThat(conversion.convert("a1b2").toTypeOf(REVISION)).isEqualTo(Revision.composite().add("a1b2").create());

		// Going back out, the date is written in UTC with "Z" and no milliseconds, not in the
		// "+0000" form it came in, so the round trip keeps the instant but not the text.
		assertThat(conversion.convertValueOf(DUE).to(String.class)).isEqualTo("2020-05-06T13:45:00Z");
		assertThat(conversion.convertValueOf(DAY).to(String.class)).isEqualTo("2020-05-06");
		assertThat(conversion.convertValueOf(NOTES).to(String.class)).isEqualTo("<p>Hi</p>");
		assertThat(conversion.convertValueOf(REVISION).to(String.class)).isEqualTo("2020-05-06T13:45:00Z");
		assertThat(conversion.convertValueOf(OWNER).to(String.class)).isEqualTo("u1");
	}
}
