/*
 * Registers the Asana connector's value converters and null-value strategy with the conversion
 * configuration. Entity-direction converters turn Asana model values into artifact types: named
 * resources, user maps, story and attachment maps, custom fields and strings become person
 * handles, links, comments, attachments, numbers, text and option values. Model-direction
 * converters turn dates, links, rich text and options back into strings. Several converters mirror
 * each other: a link built from a resource's gid is written back as that gid, and an option
 * created from an enum gid is written back as its id. Story and attachment maps are converted
 * field by field through the injected Conversions.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaCustomField;
import com.selvovo.connector.asana.model.AsanaFormattedId;
import com.selvovo.connector.asana.model.AsanaNamedResource;
import com.selvovo.connector.asana.model.AsanaResource;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AsanaValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration config) {
		config.registerConverter(DateToStringConverter.class);

		config.registerConverter(AsanaNamedResourceToPersonHandleConverter.class);
		config.registerConverter(AsanaUserToPersonHandleConverter.class);
		config.registerConverter(AsanaNamedResourceToArtifactLinkConverter.class);
		config.registerConverter(ArtifactLinkToStringConverter.class);
		config.registerConverter(AsanaResourceToStringConverter.class);

		// The null strategy decides what an absent value becomes in each direction; see its
		// model-side placeholders below.
		config.registerNullValueStrategy(AsanaNullValueStrategy.class);

		config.registerConverter(AsanaStoryToCommentConverter.class);

		config.registerConverter(AsanaStringToBooleanConverter.class);
		config.registerConverter(AsanaAttachmentToAttachmentConverter.class);

		config.registerConverter(AsanaCustomFieldToDoubleConverter.class);
		config.registerConverter(AsanaCustomFieldToStringConverter.class);
		config.registerConverter(AsanaRichTextToStringConverter.class);

		config.registerConverter(AsanaCustomFieldToValueWithLabelConverter.class);
		config.registerConverter(AsanaCustomFieldToMultiValueWithLabelConverter.class);
		config.registerConverter(ValueWithLabelToStringConverter.class);
	}

	private static class DateToStringConverter implements ToModelValueConverter<Date, String> {
		/**
		 * Shared static formatter. The trailing Z is a quoted literal in the pattern, not a zone
		 * designator, so it is written as-is.
		 */
		private static final Dates DATES = Dates.newDatesBuilder().withPatterns("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<Date> field, Date value) {
			return DATES.format(value);
		}
	}

	/**
	 * Only the resource's gid is copied onto the handle, as the person ID.
	 */
	private static class AsanaNamedResourceToPersonHandleConverter implements
			ToEntityValueConverter<AsanaNamedResource, PersonHandle> {

		@Inject
		private PersonHandleBuilder builder;

		@Nullable
		@Override
		public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, AsanaNamedResource value) {
			// The injected builder is reused across calls: the ID attribute is set and create() is
			// called on the same instance each time.
			return builder.setAttribute(PersonFields.ID, value.getGid()).create();
		}

	}

	private static class AsanaUserToPersonHandleConverter
			implements ToEntityValueConverter<Map<String, String>, PersonHandle> {

		@Inject
		private PersonHandleBuilder builder;

		@Nullable
		@Override
		public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, Map<String, String> value) {
			// The map key is the identity of the person schema's ID field rather than a fixed
			// string, so the lookup follows the schema; a missing key passes null as the ID.
			String identity = builder.getSchema().getFieldChecked(PersonFields.ID).getIdentity();
			return builder.setAttribute(PersonFields.ID, value.get(identity)).create();
		}

	}

	private static class AsanaNamedResourceToArtifactLinkConverter
			implements ToEntityValueConverter<AsanaNamedResource, ArtifactLink> {

		@Inject
		private ArtifactHandleBuilder handleBuilder;
		@Inject
		private ArtifactLinkBuilder linkBuilder;
		@Inject
		private ArtifactOptionsProvider optionsProvider;

		@Nullable
		@Override
		public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, AsanaNamedResource value) {
			// The TYPE field is resolved from the handle builder's schema so the options provider
			// can be asked for that field's option set.
			Field<ValueWithLabel> typeField = FieldIterable.from(handleBuilder).fieldTemplate(ArtifactFields.TYPE)
					.toFieldChecked();
			// The handle carries the gid under the Asana GID template and the resource type as a
			// TYPE option, created the first time that type id is seen.
			ArtifactHandle handle = handleBuilder
					.setAttribute(AsanaFieldTemplates.GID, value.getGid())
					.setAttribute(ArtifactFields.TYPE,
							optionsProvider.getOptions(handleBuilder, typeField).getOrCreateById(value.getResourceType()))
					.create();
			return linkBuilder.target(handle).create();
		}

	}

	protected static class ArtifactLinkToStringConverter implements ToModelValueConverter<ArtifactLink, String> {

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
			// Inverse of the resource-to-link converter: only the target handle's GID is written
			// back, and the TYPE attribute is dropped.
			return value.getTarget().getAttribute(AsanaFieldTemplates.GID);
		}

	}

	private static class AsanaResourceToStringConverter implements ToEntityValueConverter<AsanaResource, String> {
		@Nullable
		@Override
		public String toEntityValue(Entity entity, Field<String> field, AsanaResource value) {
			return AsanaFormattedId.fromResource(value);
		}
	}

	private static class AsanaNullValueStrategy implements NullValueStrategy {

		@Nullable
		@Override
		public Object toEntityNullValue(Entity entity, Field<?> field) {
			return null;
		}

		@Nullable
		@Override
		public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
			// Types are compared by identity, so only fields whose type is exactly String,
			// PersonHandle or RichText get a placeholder. Any other type, including subclasses,
			// yields null.
			if (field.getType() == String.class) {
				return "";
			} else if (field.getType() == PersonHandle.class) {
				// A PersonHandle field with no value is sent as the literal text null rather than
				// a Java null.
				return "null";
			} else if (field.getType() == RichText.class) {
				// This is the same empty-body markup the rich-text converter emits for empty
				// content, so absent and empty rich text are written identically.
				return "<body></body>";
			}
			return null;
		}
	}

	private static class AsanaStoryToCommentConverter implements ToEntityValueConverter<Map<String, Object>, Comment> {

		@Inject
		private CommentBuilder commentBuilder;
		@Inject
		private Conversions conversions;

		@Nullable
		@Override
		public Comment toEntityValue(Entity entity, Field<Comment> field, Map<String, Object> story) {
			// A fresh empty builder per call keeps fields from one story out of the next, since
			// the injected builder is shared.
			CommentBuilder builder = commentBuilder.newEmptyBuilder();
			ToEntityValueConversion conversion = conversions.forEntity(builder);
			// Each comment schema field is filled from the story entry keyed by that field's
			// identity; keys absent from the story hand null to the conversion.
			builder.getSchema().getFields().forEach(f -> conversion.convert(story.get(f.getIdentity())).applyTo(f));
			return builder.create();
		}
	}

	private static class AsanaStringToBooleanConverter implements ToEntityValueConverter<String, Boolean> {
		@Nullable
		@Override
		public Boolean toEntityValue(Entity entity, Field<Boolean> field, String value) {
			// For the comment SYNTHETIC field the string is a story type, not a boolean.
			// comment_added gives false, and anything else, null included, gives true.
			if (CommentFields.SYNTHETIC.equals(field.getFieldTemplate())) {
				return !"comment_added".equals(value);
			}
			// Boolean.valueOf is true only for true in any letter case; null and any other text
			// give false.
			return Boolean.valueOf(value);
		}
	}

	private static class AsanaAttachmentToAttachmentConverter
			implements ToEntityValueConverter<Map<String, Object>, Attachment> {

		@Inject
		private AttachmentBuilder attachmentBuilder;
		@Inject
		private Conversions conversions;

		@Nullable
		@Override
		public Attachment toEntityValue(Entity entity, Field<Attachment> field, Map<String, Object> attachment) {
			// Same field-by-field scheme as the story converter, applied to the attachment schema
			// with a fresh builder per call.
			AttachmentBuilder builder = attachmentBuilder.newEmptyBuilder();
			ToEntityValueConversion conversion = conversions.forEntity(builder);
			builder.getSchema().getFields().forEach(f -> conversion.convert(attachment.get(f.getIdentity())).applyTo(f));
			return builder.create();
		}
	}

	/**
	 * The target field type picks which typed slot of the custom field is read: Double fields take
	 * the number value, and String fields take the text value.
	 */
	private static class AsanaCustomFieldToDoubleConverter implements ToEntityValueConverter<AsanaCustomField, Double> {

		@Nullable
		@Override
		public Double toEntityValue(Entity entity, Field<Double> field, AsanaCustomField value) {
			return value.getNumberValue();
		}

	}

	private static class AsanaCustomFieldToStringConverter implements ToEntityValueConverter<AsanaCustomField, String> {
		@Nullable
		@Override
		public String toEntityValue(Entity entity, Field<String> field, AsanaCustomField value) {
			return value.getTextValue();
		}
	}

	private static class AsanaRichTextToStringConverter implements ToModelValueConverter<RichText, String> {
		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<RichText> field, RichText value) {
			// Empty rich text becomes the empty-body markup instead of an empty string, matching
			// the null placeholder.
			return value.isEmpty() ? "<body></body>" : value.getContent();
		}
	}

	private static class AsanaCustomFieldToValueWithLabelConverter
			implements ToEntityValueConverter<AsanaCustomField, ValueWithLabel> {

		@Inject
		private ArtifactOptionsProvider optionsProvider;

		@Nullable
		@Override
		public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, AsanaCustomField value) {
			// A custom field with no enum selection maps to no option, so none is created.
			if (value.getEnumValue() == null) {
				return null;
			}
			// The option is looked up, or created, in the set for this entity and field, keyed by
			// the enum value's gid.
			return optionsProvider.getOptions(entity, field).getOrCreateById(value.getEnumValue().getGid());
		}
	}

	private static class AsanaCustomFieldToMultiValueWithLabelConverter
			implements ToEntityValueConverter<AsanaCustomField, List<ValueWithLabel>> {

		@Inject
		private ArtifactOptionsProvider optionsProvider;

		@Nullable
		@Override
		public List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field,
				AsanaCustomField value) {
			// A missing multi-enum list gives null, while an empty list gives an empty result
			// list.
			if (value.getMultiEnumValues() == null) {
				return null;
			}
			// Options are fetched per element; two selected gids, for example, produce two options
			// in the same order.
			return value.getMultiEnumValues().stream() //
					.map(AsanaResource::getGid) //
					.map(gid -> optionsProvider.getOptions(entity, field).getOrCreateById(gid)) //
					.collect(Collectors.toList());
		}
	}

	private static class ValueWithLabelToStringConverter implements ToModelValueConverter<ValueWithLabel, String> {
		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
			// The option id is the key given to getOrCreateById, so options created from gids
			// above are written back as those gids.
			return value.getId();
		}
	}
}
