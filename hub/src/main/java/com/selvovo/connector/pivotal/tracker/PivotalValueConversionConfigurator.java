/*
 * Registers the Pivotal value converters with the conversion framework and defines the simple ones
 * here. Three converters turn a label value or a plain string into a label that carries only a
 * name, through the shared stringToPivotalLabel helper. A date converter formats dates as strings
 * for the model, and a duration converter reads numeric millisecond values into durations. The
 * link, person, comment and attachment converters are defined in other classes and are registered
 * here by class.
 */
package com.selvovo.connector.pivotal.tracker;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalBasicObject;
import com.selvovo.connector.pivotal.tracker.model.PivotalLabel;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(ValueWithLabelToPivotalLabelConverter.class);
		configurable.registerConverter(PivotalLinksConverter.ArtifactLinkToPivotalLabelConverter.class);
		configurable.registerConverter(StringToPivotalBasicObjectConverter.class);
		configurable.registerConverter(StringToPivotalLabelConverter.class);
		configurable.registerConverter(DateConverter.class);
		configurable.registerConverter(DurationConverter.class);
		configurable.registerConverter(PivotalLinksConverter.ArtifactLinkToStringConverter.class);
		configurable.registerConverter(PivotalLinksConverter.PivotalIdToArtifactLinkConverter.class);
		configurable.registerConverter(PivotalLinksConverter.PivotalTaskIdToArtifactLinkConverter.class);
		configurable.registerConverter(PivotalLinksConverter.PivotalCommonStoryToArtifactLinkConverter.class);
		configurable.registerConverter(PivotalPersonConverter.class);
		configurable.registerConverter(PivotalCommentConverter.class);
		configurable.registerConverter(PivotalLinksConverter.GoogleAttachmentLinkConverter.class);
		configurable.registerConverter(PivotalAttachmentConverter.class);
	}

	private static class ValueWithLabelToPivotalLabelConverter implements ToModelValueConverter<ValueWithLabel, PivotalLabel> {
		@Override
		public @Nullable
		PivotalLabel toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
			// Uses the option's display label, not its id, as the label name.
			return stringToPivotalLabel(value.getLabel());
		}
	}

	private static class StringToPivotalBasicObjectConverter implements ToModelValueConverter<String, PivotalBasicObject> {
		@Override
		public @Nullable
		PivotalBasicObject toModelValue(Entity entity, Field<String> field, String value) {
			// Returns a label object for a basic-object target, so a string bound to a basic
			// object also becomes a name-only label.
			return stringToPivotalLabel(value);
		}
	}

	private static class StringToPivotalLabelConverter implements ToModelValueConverter<String, PivotalLabel> {
		@Override
		public @Nullable
		PivotalLabel toModelValue(Entity entity, Field<String> field, String value) {
			return stringToPivotalLabel(value);
		}
	}

	private static PivotalLabel stringToPivotalLabel(String string) {
		PivotalLabel label = new PivotalLabel();
		// An empty string becomes a null name, but a label object is still returned; no id is set.
		label.setName(Strings.emptyToNull(string));
		return label;
	}

	private static class DateConverter implements ToModelValueConverter<Date, String> {
		/**
		 * Built once and shared by every call; the pattern writes T and Z as literal characters
		 * and stops at whole seconds.
		 */
		private static final Dates DATE_FORMAT = Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
				.create();

		@Override
		public @Nullable
		String toModelValue(Entity entity, Field<Date> field, Date value) {
			return DATE_FORMAT.format(value);
		}
	}

	private static class DurationConverter implements ToEntityValueConverter<Long, Duration> {

		@Override
		public @Nullable
		Duration toEntityValue(Entity entity, Field<Duration> field, Long value) {
			// Example: a value of 90000 becomes a duration of 90000 milliseconds, that is 90
			// seconds.
			return Duration.create(value, TimeUnit.MILLISECONDS);
		}
	}
}
