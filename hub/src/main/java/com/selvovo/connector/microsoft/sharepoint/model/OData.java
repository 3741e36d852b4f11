/*
 * Wraps one OData JSON object, held as a mutable map, and gives typed access to list, field and
 * item properties. The constructor copies each "__metadata" entry into the map under a
 * "$metadata_" prefix. It also stores the element id under the formatted-id and handle-id fields,
 * so later lookups by those field names find it. Getters read raw map values and turn numbers into
 * Integer or Long. Boolean getters treat a missing value as false. toValueWithLabel turns a list
 * into a labelled value that carries its entity type name and a task-list flag.
 */
package com.selvovo.connector.microsoft.sharepoint.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.microsoft.sharepoint.SharePointCompatibleHtmlLanguage;
import com.selvovo.connector.microsoft.sharepoint.SharePointEnhancedHtmlLanguage;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class OData implements ValueWithLabels.ToValueWithLabel {

	public static final String METADATA_PREFIX = "$metadata_";
	public static final String ID_PROPERTY_NAME = "Id";
	public static final String URI_PROPERTY_NAME = METADATA_PREFIX + "uri";
	public static final String CONTENT_TYPE_PROPERTY_NAME = "ContentTypeId";

	public static final String IS_TASK_LIST_PROPERTY_NAME = "IsTaskList";

	public static final String LOOKUP_LIST_PROPERTY_NAME = "LookupList";

	/**
	 * Each mode carries the media type used for the field's HTML, and NONE has none.
	 */
	public enum RichTextMode {

		NONE(null),

		COMPATIBLE(SharePointCompatibleHtmlLanguage.MEDIA_TYPE),

		ENHANCED(SharePointEnhancedHtmlLanguage.MEDIA_TYPE);

		private @Nullable MediaType mediaType;

		private RichTextMode(@Nullable MediaType mediaType) {
			this.mediaType = mediaType;
		}

		public @Nullable MediaType getMediaType() {
			return mediaType;
		}
	}

	public enum OutputType {
		BOOLEAN, CURRENCY, DATE_TIME, NUMBER, TEXT, NONE, UNKNOWN
	}

	/**
	 * BaseTemplate is compared with this value to set IsTaskList in toValueWithLabel.
	 */
	private static final Integer TASK_LIST_TEMPLATE_ID = 171;

	private final Map<String, Object> data;
	private final Map<String, Object> metadata;

	public OData(Map<String, Object> data) {
		this.data = data;
		// The metadata map must be set before normalizeData runs, because normalizeData loops over
		// it. When "__metadata" is absent, the loop sees an empty map.
		this.metadata = MoreObjects.firstNonNull((Map<String, Object>) data.get("__metadata"), ImmutableMap.of());
		normalizeData();
	}

	/**
	 * This writes into the caller's map, so that map must be mutable. For example, metadata "uri"
	 * becomes the key "$metadata_uri", which is URI_PROPERTY_NAME.
	 */
	private void normalizeData() {
		metadata.entrySet().stream() //
				.forEach(entry -> data.put(METADATA_PREFIX + entry.getKey(), entry.getValue()));

		data.put(ArtifactFields.FORMATTED_ID.getIdentity(), getId());
		data.put(SharePointFieldTemplates.HANDLE_ID.getIdentity(), getId());
	}

	/**
	 * @return the Id of the element (primary key)
	 */
	public final String getId() {
		Object value = data.get(ID_PROPERTY_NAME);
		// Gson parses JSON numbers in untyped maps as Double, so an Id of 12 arrives as 12.0.
		// intValue turns it into "12", not "12.0".
		if (value instanceof Number) {
			return String.valueOf(convertToInteger(value));
		} else {
			// as String, hoping it can handle it
			return String.valueOf(value);
		}
	}

	@Nullable
	private final Integer convertToInteger(@Nullable Object value) {
		// Any non-number throws IllegalArgumentException. A fraction is cut off by intValue, so
		// 3.7 becomes 3.
		Preconditions.checkArgument(value == null || value instanceof Number, //
				"Cannot convert non-number to SharePoint ID");
		return value == null ? null : Integer.valueOf(((Number) value).intValue());
	}

	@Nullable
	private final Long convertToLong(@Nullable Object value) {
		Preconditions.checkArgument(value == null || value instanceof Number, //
				"Cannot convert non-number to SharePoint ID");
		return value == null ? null : Long.valueOf(((Number) value).longValue());
	}

	public String getTitle() {
		String title = getAsString("Title");
		// When there is no Title, the value falls back to EntityPropertyName, which throws if that
		// is missing as well.
		return title == null ? getEntityPropertyName() : title;
	}

	public String getEtag() {
		// Both etag and uri are read from the metadata map, and a missing key gives the string
		// "null".
		return String.valueOf(metadata.get("etag"));
	}

	public String getUri() {
		return String.valueOf(metadata.get("uri"));
	}

	public boolean isHidden() {
		return Boolean.class.cast(data.get("Hidden"));
	}

	public boolean isCatalog() {
		return getAsBoolean("IsCatalog");
	}

	public boolean isDocumentsItem() {
		String entityFullName = getAsString("ListItemEntityTypeFullName");
		return entityFullName != null && entityFullName.endsWith("_DocumentsItem");
	}

	public boolean isRequired() {
		return getAsBoolean("Required");
	}

	public boolean isReadOnly() {
		return getAsBoolean("ReadOnlyField");
	}

	public RichTextMode getRichTextMode() {
		if (getAsBoolean("RichText")) {
			// When RichText is true, SchemaXml must be present or the check throws. Any schema
			// without the Compatible marker counts as ENHANCED.
			return getAsStringChecked("SchemaXml").contains("RichTextMode=\"Compatible\"") ? RichTextMode.COMPATIBLE
					: RichTextMode.ENHANCED;
		} else {
			return RichTextMode.NONE;
		}
	}

	public OutputType getOutputType() {
		// For example, an OutputType of 9.0 becomes 9 and then NUMBER. A code that is not listed
		// gives UNKNOWN.
		Integer typeCode = convertToInteger(get("OutputType"));
		if (typeCode == null) {
			// unlike type as string, we can consider empty really as none
			return OutputType.NONE;
		}
		switch (typeCode) {
		case 2:
			return OutputType.TEXT;
		case 9:
			return OutputType.NUMBER;
		case 10:
			return OutputType.CURRENCY;
		case 4:
			return OutputType.DATE_TIME;
		case 8:
			return OutputType.BOOLEAN;
		default:
			return OutputType.UNKNOWN;
		}
	}

	public String getTypeAsString() {
		return getAsStringChecked("TypeAsString");
	}

	public @Nullable Integer getMaxLength() {
		Number maxLength = (Number) data.get("MaxLength");
		return maxLength == null ? null : maxLength.intValue();
	}

	public String getEntityPropertyName() {
		return getAsStringChecked("EntityPropertyName");
	}

	public List<String> getChoices() {
		Map<String, Object> choices = (Map<String, Object>) data.get("Choices");
		return (List<String>) choices.get("results");
	}

	public @Nullable String getContentType() {
		return getAsString("ContentTypeId");
	}

	public Boolean acceptsNewValues() {
		return getAsBoolean("FillInChoice");
	}

	public @Nullable Object get(String propertyName) {
		return data.get(propertyName);
	}

	public @Nullable Integer getLinkId(String propertyName) {
		// The property name gets "Id" added, so "Author" reads "AuthorId". Link ids are Integer
		// and user ids are Long.
		return convertToInteger(data.get(propertyName + "Id"));
	}

	public @Nullable Long getUserId(String propertyName) {
		return convertToLong(data.get(propertyName + "Id"));
	}

	private @Nullable Integer getTemplateId() {
		return convertToInteger(data.get("BaseTemplate"));
	}

	/**
	 * @return the numerical id
	 */
	public @Nullable Integer getNumericalId() {
		return convertToInteger(data.get("Id"));
	}

	private boolean getAsBoolean(String propertyName) {
		Object value = data.get(propertyName);
		// A missing value is false, and a value that is not a Boolean throws ClassCastException.
		return value == null ? false : (boolean) Boolean.class.cast(value);
	}

	private @Nullable String getAsString(String propertyName) {
		Object value = get(propertyName);
		return value == null ? null : String.valueOf(value);
	}

	private String getAsStringChecked(String propertyName) {
		return Preconditions.checkNotNull(getAsString(propertyName), MessageFormat.format("Missing value for property \"{0}\"",
				propertyName));
	}

	@Override
	public @NonNull ValueWithLabel toValueWithLabel() {
		Map<String, String> properties = new HashMap<>();

		// HashMap accepts a null value here when the entity type name is missing.
		properties.put("ListItemEntityTypeFullName", getListItemEntityTypeFullName());
		properties.put(IS_TASK_LIST_PROPERTY_NAME,
				Boolean.toString(TASK_LIST_TEMPLATE_ID.equals(getTemplateId())));

		return ValueWithLabel.create(getId(), getTitle(), properties);
	}

	@Nullable
	private String getListItemEntityTypeFullName() {
		return getAsString("ListItemEntityTypeFullName");
	}

	public @Nullable Number getMaximumValue() {
		return (Number) data.get("MaximumValue");
	}

	public @Nullable Number getMinimumValue() {
		return (Number) data.get("MinimumValue");
	}

	public @Nullable Integer getDecimals() {
		// The pattern must match the whole SchemaXml, and it captures one digit. For example,
		// Decimals="2" gives 2.
		Pattern decimalsPattern = Pattern.compile(".*Decimals=\"(\\d)\".*");
		Matcher matcher = decimalsPattern.matcher(getAsStringChecked("SchemaXml"));
		if (matcher.matches()) {
			return Integer.valueOf(matcher.group(1));
		}

		return null;
	}

	public boolean hasZeroDecimal() {
		Integer decimals = getDecimals();
		// No Decimals setting is not treated as zero decimals.
		if (decimals == null) {
			return false;
		} else {
			return decimals.intValue() == 0;
		}
	}

}
