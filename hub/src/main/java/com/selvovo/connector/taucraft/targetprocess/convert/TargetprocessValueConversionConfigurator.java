/*
 * Converts values between the Targetprocess wire model and artifact entity fields, in both
 * directions. configure registers each nested converter class with the
 * ValueConversionConfiguration: the To* classes turn parsed responses (maps, date strings, comma
 * lists, attachment objects) into entity values, and the From* classes turn entity values back
 * into Targetprocess model values or strings. Collaborators arrive through @Inject fields, and
 * some of them are other converters from this file, so the list converters delegate element by
 * element to single-value ones. Several converters keep an injected builder in a field, set its
 * attributes and then call create within the same method call.
 */
package com.selvovo.connector.taucraft.targetprocess.convert;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAttachment;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessNamedEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactAttachmentSchemaOperation;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonSchema;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessValueConversionConfigurator
		extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(ToDateTimeConverter.class);
		configurable.registerConverter(ToArtifactLinkConverter.class);
		configurable.registerConverter(ToAttachmentConverter.class);
		configurable.registerConverter(ToPersonHandleConverter.class);
		configurable.registerConverter(TargetprocessCommentModelConverter.class);
		configurable.registerConverter(ToUriConverter.class);
		configurable.registerConverter(ToValueWithLabelConverter.class);
		configurable.registerConverter(ToMultiValueWithLabelConverter.class);
		configurable.registerConverter(ToMultiValueWithLabelFromStringConverter.class);
		configurable.registerConverter(ToArtifactLinkFromCustomFieldConverter.class);
		configurable.registerConverter(ToArtifactLinkFromCustomFieldMapConverter.class);
		configurable.registerConverter(ToMultiPersonHandleConverter.class);
		configurable.registerConverter(ToRevisionConverter.class);

		configurable.registerConverter(FromValueWithLabelConverter.class);
		configurable.registerConverter(FromValueWithLabelToEntityConverter.class);
		configurable.registerConverter(FromDoubleConverter.class);
		configurable.registerConverter(FromPersonHandleConverter.class);
		configurable.registerConverter(FromArtifactLinkConverter.class);
		configurable.registerConverter(FromArtifactLinkCustomFieldConverter.class);
		configurable.registerConverter(FromMultiArtifactLinkCustomFieldConverter.class);
		configurable.registerConverter(FromValueWithLabelToStringConverter.class);
		configurable.registerConverter(FromValueWithLabelsToStringConverter.class);
		configurable.registerConverter(FromMultiArtifactLinkConverter.class);
		configurable.registerConverter(FromMultiValueWithLabelConverter.class);
	}

	/**
	 * Parses strings of the form /Date(<millis><sign><hhmm>)/, for example
	 * /Date(1500000000000+0300)/. The offset part is required by the pattern, so a string without
	 * it fails.
	 */
	private static class ToDateTimeConverter implements
			ToEntityValueConverter<String, Date> {
		private static final Pattern DATE_PATTERN = Pattern.compile("^/Date\\((-?\\d+)([-+]\\d+)\\)/$");

		@Override
		@Nullable
		public Date toEntityValue(Entity entity,
				Field<Date> field, String value) {
			// Day-precision fields first shift the instant by the offset so the sender's local
			// date is kept, then cut to UTC midnight. Example: millis 82800000 (23:00 UTC on day
			// 0) with +0200 becomes 90000000, which truncates to 86400000, the start of day 1.
			// Other fields use the raw epoch millis and ignore the offset.
			return doesFieldRequireTimeInformationRemoval(field)
					? new Date(removeTimeInformation(adjustByTimeZone(getMillis(value), getTimeZone(value))))
					: new Date(getMillis(value));
		}

		/**
		 * Group 1 is the signed epoch milliseconds. Input that does not match the pattern raises
		 * IllegalArgumentException, and a number outside long range raises NumberFormatException.
		 */
		private long getMillis(String dateTimeString) {
			Matcher matcher = DATE_PATTERN.matcher(dateTimeString);
			Preconditions.checkArgument(matcher.find() && matcher.groupCount() == 2, "Unable to parse date: %s", dateTimeString);
			return Long.parseLong(matcher.group(1));
		}

		/**
		 * Runs the same match again and returns group 2, the signed offset such as "+0300".
		 */
		private String getTimeZone(String dateTimeString) {
			Matcher matcher = DATE_PATTERN.matcher(dateTimeString);
			Preconditions.checkArgument(matcher.find() && matcher.groupCount() == 2, "Unable to parse date: %s", dateTimeString);
			return matcher.group(2);
		}

		/**
		 * Reads characters 1–2 as hours and 3–4 as minutes, so the offset must be a sign plus at
		 * least four digits. Example: "-0530" gives 5*60+30 = 330 minutes, negated to -330, then
		 * times 60000 gives -19800000 ms.
		 */
		private static long adjustByTimeZone(long millis, String tz) {
			String hours = tz.substring(1, 3);
			String mins = tz.substring(3, 5);
			long tzOffset = Long.parseLong(hours) * 60 + Long.parseLong(mins);

			if (tz.charAt(0) == '-') {
				tzOffset *= -1;
			}

			tzOffset = tzOffset * 60 * 1000;

			return millis + tzOffset;
		}

		/**
		 * True only when the field has a PRECISION constraint and that precision is DAYS.
		 */
		private static boolean doesFieldRequireTimeInformationRemoval(Field<Date> field) {
			return field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION) &&
					field.getConstraints().getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision().equals(TimeUnit.DAYS);
		}

		/**
		 * Uses a UTC calendar, so the result is midnight UTC of the given instant no matter what
		 * the JVM default zone is.
		 */
		private static long removeTimeInformation(long millis) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTime(new Date(millis));
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);

			return calendar.getTimeInMillis();
		}
	}

	/**
	 * Builds a ValueWithLabel from the "Id" and "Name" keys. When "Id" is missing, the name also
	 * serves as the id. Both keys must hold strings or be absent, because the casts would fail on
	 * other types.
	 */
	private static class ToValueWithLabelConverter implements
			ToEntityValueConverter<Map<String, Object>, ValueWithLabel> {

		@Override
		@Nullable
		public ValueWithLabel toEntityValue(Entity entity,
				Field<ValueWithLabel> field, Map<String, Object> value) {
			Map<String, Object> objectValue = getObjectToConvert(field, value);

			String name = (String) objectValue.get("Name");
			String id = (String) objectValue.get("Id");
			return ValueWithLabel.create(
					MoreObjects.firstNonNull(id, name), name);
		}

		/**
		 * When the field carries the NESTED_ATTRIBUTE property, the map under the key named by
		 * that property is used. A null field means the map is taken as is, which lets callers
		 * that have already unwrapped avoid doing it twice.
		 */
		public static Map<String, Object> getObjectToConvert(
				@Nullable Field<?> field, Map<String, Object> value) {
			if (field == null ||
					!field.hasProperty(TargetprocessConstants.NESTED_ATTRIBUTE)) {
				return value;
			}

			return (Map<String, Object>) value.get(field.getProperty(TargetprocessConstants.NESTED_ATTRIBUTE));
		}
	}

	/**
	 * Turns a comma-separated label string into option values, creating options that do not exist
	 * yet.
	 */
	private static class ToMultiValueWithLabelFromStringConverter implements
			ToEntityValueConverter<String, List<ValueWithLabel>> {
		@Inject
		private ArtifactOptionsProvider optionsProvider;
		@Override
		@Nullable
		public List<ValueWithLabel> toEntityValue(Entity entity,
				Field<List<ValueWithLabel>> field, String value) {
			ArtifactOptions options = optionsProvider.getOptions(entity, field);
			// Example: "High, Low,,Medium" splits into "High", " Low", "" and "Medium". The empty
			// item is dropped and the others are trimmed before the option lookup.
			List<String> responseItems = Splitter.on(',').splitToList(value);

			return responseItems.stream()
					.filter(item -> !Strings.isNullOrEmpty(item))
					.map(item -> options.getOrCreateByLabel(item.trim()))
					.collect(Collectors.toList());
		}
	}

	private static class ToMultiValueWithLabelConverter implements
			ToEntityValueConverter<List<Map<String, Object>>, List<ValueWithLabel>> {
		@Inject
		private ToValueWithLabelConverter converter;

		@Override
		@Nullable
		public List<ValueWithLabel> toEntityValue(Entity entity,
				Field<List<ValueWithLabel>> field, List<Map<String, Object>> values) {
			// Each element is unwrapped here using the field. The single-value converter then gets
			// a null field so it does not apply the nested lookup a second time.
			return values.stream()
					.map(v -> ToValueWithLabelConverter.getObjectToConvert(field, v))
					.map(v -> converter.toEntityValue(entity, null, v))
					.collect(Collectors.toList());
		}
	}

	/**
	 * Builds a link from a map with "Id" and "ResourceType" keys, mapping the resource type label
	 * to a type option.
	 */
	private static class ToArtifactLinkConverter
			implements
			ToEntityValueConverter<Map<String, Object>, ArtifactLink> {
		@Inject
		private ArtifactHandleBuilder handleBuilder;
		@Inject
		private ArtifactOptionsProvider provider;

		@Override
		@Nullable
		public ArtifactLink toEntityValue(Entity entity,
				Field<ArtifactLink> field, Map<String, Object> value) {
			// The Id is read through toString and parsed as a long, so it may arrive as a string
			// or an integral number. Both attributes are set on the shared builder on every call
			// before create.
			handleBuilder.setAttribute(TargetprocessFields.ID, Long.parseLong(value.get("Id").toString()));
			handleBuilder.setAttribute(TargetprocessFields.TYPE, getOrCreateType(entity, (String) value.get("ResourceType")));

			return ArtifactLink.create(handleBuilder.create());
		}

		private ValueWithLabel getOrCreateType(Entity entity, String label) {
			return TargetprocessUtils.getOrCreateTypeValueByLabel(provider, entity, label);
		}
	}

	/**
	 * Expects strings in the form "<id> <type>"
	 */
	private static class ToArtifactLinkFromCustomFieldConverter
			implements
			ToEntityValueConverter<String, ArtifactLink> {
		@Inject
		private ArtifactHandleBuilder handleBuilder;
		@Inject
		private ArtifactOptionsProvider provider;

		@Override
		@Nullable
		public ArtifactLink toEntityValue(Entity entity,
				Field<ArtifactLink> field, String value) {
			// Example: "42 Bug" gives id 42 and type label "Bug". Anything that does not split on
			// single spaces into exactly two parts, such as "42  Bug" with two spaces, raises
			// IllegalArgumentException.
			List<String> split = Splitter.on(" ").splitToList(value);
			Preconditions.checkArgument(split.size() == 2);

			handleBuilder.setAttribute(TargetprocessFields.ID, Long.parseLong(split.get(0)));
			handleBuilder.setAttribute(TargetprocessFields.TYPE, getOrCreateType(entity, split.get(1)));

			return ArtifactLink.create(handleBuilder.create());
		}

		private ValueWithLabel getOrCreateType(Entity entity, String label) {
			return TargetprocessUtils.getOrCreateTypeValueByLabel(provider, entity, label);
		}
	}

	/**
	 * Expects maps with keys Id and Kind
	 */
	private static class ToArtifactLinkFromCustomFieldMapConverter
			implements
			ToEntityValueConverter<Map<String, String>, ArtifactLink> {
		@Inject
		private ArtifactHandleBuilder handleBuilder;
		@Inject
		private ArtifactOptionsProvider provider;

		@Override
		@Nullable
		public ArtifactLink toEntityValue(Entity entity,
				Field<ArtifactLink> field, Map<String, String> value) {
			// A missing "Id" key makes parseLong fail. "Kind" holds the type label.
			handleBuilder.setAttribute(TargetprocessFields.ID, Long.parseLong(value.get("Id")));
			handleBuilder.setAttribute(TargetprocessFields.TYPE, getOrCreateType(entity, value.get("Kind")));

			return ArtifactLink.create(handleBuilder.create());
		}

		private ValueWithLabel getOrCreateType(Entity entity, String label) {
			return TargetprocessUtils.getOrCreateTypeValueByLabel(provider, entity, label);
		}
	}

	private static class ToAttachmentConverter implements
			ToEntityValueConverter<TargetprocessAttachment, Attachment> {
		@Inject
		private AttachmentBuilder attachmentBuilder;
		@Inject
		private Conversions conversions;
		@Inject
		private ArtifactRepository repository;

		@Override
		@Nullable
		public Attachment toEntityValue(Entity entity,
				Field<Attachment> field, TargetprocessAttachment value) {
			// The conversion writes each converted value into attachmentBuilder, so all fields are
			// applied to the builder before create builds the attachment.
			ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);

			conversion.convert(value.getId()).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_ID);
			conversion.convert(value.getName()).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_NAME);
			conversion.convert(value.getSize()).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_SIZE);
			conversion.convert(value.getDate()).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_DATE);
			// The owner is converted as a Map<String, Object> rather than as its declared type.
			conversion.convert(value.getOwner()).asMapOf(String.class, Object.class).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_OWNER);
			conversion.convert(value.getDescription()).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_DESCRIPTION);
			// The attachment URI is resolved with the injected repository.
			conversion.convert(value.getUri(repository)).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_URI);
			conversion.convert(value.getMimeType()).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_MIME_TYPE);
			conversion.convert(value.getThumbnailUri()).applyTo(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_THUMBNAIL_URI);

			return attachmentBuilder.create();
		}
	}

	private static class ToPersonHandleConverter implements
			ToEntityValueConverter<Map<String, Object>, PersonHandle> {
		@Inject
		private PersonHandleBuilder personHandleBuilder;

		@Override
		@Nullable
		public PersonHandle toEntityValue(Entity entity,
				Field<PersonHandle> field, Map<String, Object> value) {
			// A map without "Id" gives a null handle rather than an error.
			Object id = value.get("Id");
			if (id == null) {
				return null;
			}

			Long longId;
			// Ids parsed as Double are truncated with longValue, so 17.0 becomes 17. Any other
			// type goes through toString and parseLong.
			if (Double.class.equals(id.getClass())){
				Double doubleId = (Double)id;
				longId = doubleId.longValue();
			} else {
				longId = Long.parseLong(id.toString());
			}

			return personHandleBuilder
					.setAttribute(TargetprocessPersonSchema.ID, longId)
					.create();
		}
	}

	/**
	 * Element-wise version of ToPersonHandleConverter. Elements without an id become null entries
	 * in the result list.
	 */
	private static class ToMultiPersonHandleConverter implements
			ToEntityValueConverter<List<Map<String, Object>>, List<PersonHandle>> {
		@Inject
		private ToPersonHandleConverter personHandleConverter;

		@Override
		@Nullable
		public List<PersonHandle> toEntityValue(Entity entity,
				Field<List<PersonHandle>> field, List<Map<String, Object>> value) {

			return value.stream()
					.map(entityObject -> getObjectToConvert(field, entityObject))
					.map(personObject -> personHandleConverter.toEntityValue(entity, null, personObject))
					.collect(Collectors.toList());
		}

		/**
		 * Same unwrapping as in ToValueWithLabelConverter, except that the field here must not be
		 * null.
		 */
		public static Map<String, Object> getObjectToConvert(Field<?> field, Map<String, Object> value) {
			if (!field.hasProperty(TargetprocessConstants.NESTED_ATTRIBUTE)) {
				return value;
			}

			return (Map<String, Object>) value.get(field.getProperty(TargetprocessConstants.NESTED_ATTRIBUTE));
		}
	}

	private static class ToUriConverter implements
			ToEntityValueConverter<Map<String, String>, URI> {

		@Override
		@Nullable
		public URI toEntityValue(Entity entity, Field<URI> field,
				Map<String, String> value) {
			// Reads the "Url" key. URI.create throws IllegalArgumentException for text that is not
			// a valid URI.
			return URI.create(value.get("Url"));
		}

	}

	private static class ToRevisionConverter implements
			ToEntityValueConverter<TargetprocessAssignableEntity, Revision> {
		@Override
		@Nullable
		public Revision toEntityValue(Entity entity, Field<Revision> field, TargetprocessAssignableEntity value) {
			return TargetprocessUtils.revision(value);
		}
	}

	/**
	 * When the value has no numerical id, the id itself is returned;
	 * otherwise the value is converted to a TargetprocessEntity.
	 */
	@VisibleForTesting
	public static class FromValueWithLabelConverter implements ToModelValueConverter<ValueWithLabel, Object> {

		@Inject
		private Conversions conversions;

		@Override
		@Nullable
		public Object toModelValue(Entity entity,
				Field<ValueWithLabel> field, ValueWithLabel value) {
			// Example: id "17" parses, so the value goes back through Conversions for a
			// ValueWithLabel to TargetprocessEntity conversion. Id "Open" does not parse, so the
			// string "Open" itself is returned. An id beyond long range also counts as
			// non-numeric.
			if (!hasNumericalId(value)) {
				return value.getId();
			} else {
				return conversions
						.forEntity(entity)
						.convert(field, value)
						.to(TargetprocessEntity.class);
			}
		}

		private boolean hasNumericalId(ValueWithLabel value) {
			try {
				Long.parseLong(value.getId());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	private static class FromValueWithLabelToEntityConverter implements
			ToModelValueConverter<ValueWithLabel, TargetprocessEntity> {

		@Inject
		private ArtifactOptionsProvider optionsProvider;

		@Override
		@Nullable
		public TargetprocessEntity toModelValue(Entity entity,
				Field<ValueWithLabel> field, ValueWithLabel value) {
			ArtifactOptions options = optionsProvider.getOptions(entity, field);

			// When the field's options know the id, the stored option is used, so its label
			// replaces the incoming one. Otherwise the incoming value is used unchanged.
			if (options.hasById(value.getId())) {
				return convertUsingOriginalValueWithLabel(value, options);
			} else {
				return TargetprocessNamedEntity.fromValueWithLabel(value);
			}
		}

		private TargetprocessEntity convertUsingOriginalValueWithLabel(
				ValueWithLabel value, ArtifactOptions options) {
			return TargetprocessNamedEntity.fromValueWithLabel(options.getOrCreateById(value.getId()));
		}
	}

	private static class FromValueWithLabelToStringConverter implements
			ToModelValueConverter<ValueWithLabel, String> {
		@Override
		@Nullable
		public String toModelValue(Entity entity,
				Field<ValueWithLabel> field, ValueWithLabel value) {
			// Only the label is sent; the id is dropped.
			return value.getLabel();
		}
	}

	private static class FromValueWithLabelsToStringConverter implements
			ToModelValueConverter<List<ValueWithLabel>, String> {
		@Override
		@Nullable
		public String toModelValue(Entity entity,
				Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {

			// Joins labels with a bare comma, the format that
			// ToMultiValueWithLabelFromStringConverter splits. Example: labels "A" and "B" give
			// "A,B", and an empty list gives "".
			return Joiner.on(",").join(value.stream().map(v -> v.getLabel()).collect(Collectors.toList()));
		}
	}

	private static class FromMultiValueWithLabelConverter implements
			ToModelValueConverter<List<ValueWithLabel>, List<TargetprocessEntity>> {
		@Override
		@Nullable
		public List<TargetprocessEntity> toModelValue(Entity entity,
				Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {

			// Unlike FromValueWithLabelToEntityConverter, no option lookup is made, so the labels
			// stay as given.
			return value.stream()
					.map(v -> TargetprocessNamedEntity.fromValueWithLabel(v))
					.collect(Collectors.toList());
		}
	}

	private static class FromDoubleConverter implements
			ToModelValueConverter<Double, String> {
		@Override
		@Nullable
		public String toModelValue(Entity entity, Field<Double> field,
				Double value) {
			// toPlainString avoids exponent notation. Example: 1.0E7 becomes "10000000" instead of
			// "1.0E7".
			return BigDecimal.valueOf(value).toPlainString();
		}
	}

	private static class FromPersonHandleConverter implements
			ToModelValueConverter<PersonHandle, TargetprocessEntity> {
		@Override
		@Nullable
		public TargetprocessEntity toModelValue(Entity entity,
				Field<PersonHandle> field, PersonHandle value) {

			// The id stays a Long here, whereas FromArtifactLinkConverter passes its id as a
			// String.
			Long id = value.getAttributeChecked(TargetprocessPersonHandleSchema.ID);
			return new TargetprocessEntity().setId(id);
		}
	}

	private static class FromArtifactLinkConverter implements
			ToModelValueConverter<ArtifactLink, TargetprocessEntity> {
		@Override
		@Nullable
		public TargetprocessEntity toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
			// The target's id attribute is turned into its string form before setId.
			String artifactLinkId = value.getTarget().getAttributeChecked(TargetprocessArtifactHandleSchema.ID).toString();
			return new TargetprocessEntity().setId(artifactLinkId);
		}
	}

	/**
	 * Converts a link to a string holding the id of its target
	 */
	private static class FromArtifactLinkCustomFieldConverter implements
			ToModelValueConverter<ArtifactLink, String> {
		@Override
		@Nullable
		public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
			// A null link raises NullPointerException instead of producing a null id.
			ArtifactHandle target = Preconditions.checkNotNull(value).getTarget();

			return target.getAttributeChecked(TargetprocessArtifactHandleSchema.ID).toString();
		}
	}

	private static class FromMultiArtifactLinkConverter implements
			ToModelValueConverter<List<ArtifactLink>, List<TargetprocessEntity>> {

		@Inject
		private FromArtifactLinkConverter linkConverter;

		@Override
		@Nullable
		public List<TargetprocessEntity> toModelValue(Entity entity, Field<List<ArtifactLink>> field, List<ArtifactLink> value) {
			// A null field is passed because FromArtifactLinkConverter does not read the field.
			return value.stream()
					.map(link -> linkConverter.toModelValue(entity, null, link))
					.collect(Collectors.toList());
		}
	}

	/**
	 * Converts a list of artifact links to a comma-separated string of
	 * "<id> <type>" entries, or null when the list is empty
	 */
	private static class FromMultiArtifactLinkCustomFieldConverter implements
			ToModelValueConverter<List<ArtifactLink>, String> {
		@Override
		@Nullable
		public String toModelValue(Entity entity, Field<List<ArtifactLink>> field, List<ArtifactLink> value) {
			// Lists.transform returns a lazy view, so apply runs when the join iterates and not
			// when isEmpty checks the size. Example: links (42, Bug) and (7, Task) give "42 Bug,7
			// Task". Each entry has the "<id> <type>" shape that
			// ToArtifactLinkFromCustomFieldConverter parses.
			List<String> strings = Lists.transform(value, new Function<ArtifactLink, String>() {
				@Override
				public String apply(@Nullable ArtifactLink input) {
					ArtifactHandle target = Preconditions.checkNotNull(input).getTarget();
					return target.getAttributeChecked(TargetprocessArtifactHandleSchema.ID)
							+ " " + target.getAttributeChecked(TargetprocessArtifactHandleSchema.TYPE).getLabel();
				}});
			return strings.isEmpty() ? null : Joiner.on(",").join(strings);
		}
	}
}
