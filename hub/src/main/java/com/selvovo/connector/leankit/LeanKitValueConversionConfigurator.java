/*
 * Registers converters that turn LeanKit JSON values into framework entities. Those values arrive
 * as maps, lists of maps or lists of id strings. Some converters also turn entities back into
 * model values. Comment and attachment converters fill an entity by walking its schema fields and
 * looking up each field's identity in the map. Several converters keep one injected builder and
 * reuse it for every call, so the attributes set on it carry over between values.
 */
package com.selvovo.connector.leankit;

import com.google.common.base.MoreObjects;
import com.google.common.reflect.TypeToken;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitCommentSchema;
import com.selvovo.connector.leankit.schema.LeanKitWebLinkSchema;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	/**
	 * Reflective type for List<Map<String, Object>>, captured through an anonymous TypeToken
	 * subclass.
	 */
	public static final Type LIST_MAP_MODEL_TYPE = new TypeToken<List<Map<String, Object>>>() {
	}.getType();

	static class MapToValueWithLabelConverter implements ToEntityValueConverter<Map<String, Object>, ValueWithLabel> {
		@Inject
		private ArtifactOptionsProvider options;

		@Nullable
		@Override
		public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, Map<String, Object> value) {
			// Uses the id entry when it is present, and otherwise the value entry as text. For
			// example, {"value": 5} gives option "5". If both are absent, the result is the string
			// "null".
			String optionId = (String) MoreObjects.firstNonNull(
					value.get("id"),
					String.valueOf(value.get("value")));
			return options.getOptions(entity, field).getOrCreateById(optionId);
		}
	}

	abstract static class MapToEntityConverter {
		@Inject
		private Conversions conversions;

		/**
		 * For each schema field of the builder, takes the map entry keyed by that field's identity
		 * and converts it into the field. A nested map is declared as Map<String, Object> so that
		 * it converts as a map. A key with no entry passes null to the conversion.
		 */
		protected void populateBuilder(MutableEntity builder, Map<String, Object> value) {
			ToEntityValueConversion commentConversion = conversions.forEntity(builder);
			for (Field<?> commentField : builder.getSchema().getFields()) {
				Object commentValue = value.get(commentField.getIdentity());
				ToEntityValue toEntityValue = commentConversion.convert(commentValue);
				if (commentValue instanceof Map) {
					toEntityValue = toEntityValue.asMapOf(String.class, Object.class);
				}
				toEntityValue.applyTo(commentField);
			}
		}
	}

	static class MapListToCommentsConverter extends MapToEntityConverter implements
			ToEntityValueConverter<List<Map<String, Object>>, List<Comment>> {

		@Inject
		private CommentBuilder builder;

		@Nullable
		@Override
		public List<Comment> toEntityValue(
				Entity entity, Field<List<Comment>> field, List<Map<String, Object>> values) {

			// Each map becomes its own comment from a fresh empty builder. The list is ordered
			// newest first by the created-at attribute.
			return values.stream()
					.map(m -> createComment(m))
					.sorted(createdAtDateComparator())
					.collect(Collectors.toList());
		}

		private Comment createComment(Map<String, Object> value) {
			CommentBuilder newBuilder = builder.newEmptyBuilder();
			populateBuilder(newBuilder, value);
			return newBuilder.create();
		}

		private Comparator<Comment> createdAtDateComparator() {
			return Comparator.comparing((Comment c) -> c.getAttributeChecked(LeanKitCommentSchema.CREATED_AT))
					.reversed();
		}
	}

	static class MapToAttachmentConverter extends MapToEntityConverter implements
			ToEntityValueConverter<Map<String, Object>, Attachment> {

		@Inject
		private AttachmentBuilder builder;

		@Nullable
		@Override
		public Attachment toEntityValue(Entity entity, Field<Attachment> field, Map<String, Object> value) {
			// Fills and creates from the single injected builder, so each call works on the same
			// builder instance.
			populateBuilder(builder, value);
			return builder.create();
		}
	}

	static class MapToPersonHandleConverter implements
			ToEntityValueConverter<Map<String, Object>, PersonHandle>,
			ToModelValueConverter<PersonHandle, String> {

		@Inject
		private PersonHandleBuilder builder;

		@Nullable
		@Override
		public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, Map<String, Object> value) {
			// Both id and fullName must be present. A missing key makes toString throw a
			// NullPointerException.
			this.builder.setAttribute(PersonFields.ID, value.get("id").toString());
			this.builder.setAttribute(PersonFields.DISPLAY_NAME, value.get("fullName").toString());
			return this.builder.create();
		}

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
			// Writes a person back to LeanKit as just the ID attribute.
			return value.getAttributeChecked(PersonFields.ID);
		}
	}

	static class MapToWebLinkConverter implements ToEntityValueConverter<Map<String, Object>, WebLink> {
		@Inject
		protected WebLinkBuilder builder;

		@Nullable
		@Override
		public WebLink toEntityValue(Entity entity, Field<WebLink> field, Map<String, Object> value) {
			Object urlValue = value.get("url");
			Object labelValue = value.get("label");
			if (urlValue != null) {
				// Surrounding whitespace is trimmed before parsing, and text that is not a valid
				// URI makes URI.create throw. A missing url or label leaves that attribute unset.
				this.builder.setAttribute(LeanKitWebLinkSchema.URL, URI.create(urlValue.toString().trim()));
			}
			if (labelValue != null) {
				this.builder.setAttribute(LeanKitWebLinkSchema.TITLE, labelValue.toString());
			}
			return this.builder.create();
		}
	}

	static class ListToArtifactLinksConverter implements
			ToEntityValueConverter<List<String>, List<ArtifactLink>>,
			ToModelValueConverter<List<ArtifactLink>, List<String>> {

		@Inject
		private ArtifactHandleBuilder handleBuilder;

		@Nullable
		@Override
		public List<ArtifactLink> toEntityValue(
				Entity entity, Field<List<ArtifactLink>> field, List<String> values) {
			List<ArtifactLink> artifactLinks = new ArrayList<>();
			// Each id must parse as a long, for example "42" becomes 42L. Text that is not a
			// number throws NumberFormatException. The same handle builder is reused for each id.
			for (String id : values) {
				handleBuilder.setAttribute(LeanKitArtifactSchema.ID, Long.valueOf(id));
				ArtifactLink artifactLink = ArtifactLink.create(handleBuilder.create());
				artifactLinks.add(artifactLink);
			}
			return artifactLinks;
		}

		@Nullable
		@Override
		public List<String> toModelValue(Entity entity, Field<List<ArtifactLink>> field, List<ArtifactLink> values) {
			// The reverse of toEntityValue: each link's target ID becomes decimal text, so 42L
			// becomes "42".
			return values.stream()
					.map(link -> String.valueOf(link.getTarget().getAttributeChecked(LeanKitArtifactHandleSchema.ID)))
					.collect(Collectors.toList());
		}
	}

	static class ParentCardMapListToArtifactLinksConverter implements
			ToEntityValueConverter<List<Map<String, Object>>, List<ArtifactLink>> {

		@Inject
		private ArtifactHandleBuilder handleBuilder;

		@Nullable
		@Override
		public List<ArtifactLink> toEntityValue(
				Entity entity, Field<List<ArtifactLink>> field, List<Map<String, Object>> values) {
			List<ArtifactLink> artifactLinks = new ArrayList<>();
			final String idKey = "cardId";

			// Reads each entry's cardId as a String, then parses it as a long. For example,
			// [{"cardId": "42"}] gives one link to card 42.
			for (Map<String, Object> linkedCard : values) {
				String id = (String) linkedCard.get(idKey);
				handleBuilder.setAttribute(LeanKitArtifactSchema.ID, Long.valueOf(id));
				ArtifactLink artifactLink = ArtifactLink.create(handleBuilder.create());
				artifactLinks.add(artifactLink);
			}
			return artifactLinks;
		}

	}

	@Override
	public void configure(ValueConversionConfiguration config) {
		// Each converter class is registered by type, so its @Inject fields are filled from the
		// framework's injector.
		config.registerConverter(MapToValueWithLabelConverter.class);
		config.registerConverter(MapListToCommentsConverter.class);
		config.registerConverter(MapToAttachmentConverter.class);
		config.registerConverter(MapToPersonHandleConverter.class);
		config.registerConverter(MapToWebLinkConverter.class);
		config.registerConverter(ListToArtifactLinksConverter.class);
		config.registerConverter(ParentCardMapListToArtifactLinksConverter.class);
	}
}
