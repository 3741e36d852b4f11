/*
 * Builds the key/value payload sent to Bugzilla from a collection of schema fields. The static
 * convert fills the map once, keyed by field identity, from every field not flagged synthetic plus
 * the comments field. Each value is converted to a target type chosen from the field type. Callers
 * can then chain addToPayload and convertWorkedTime to adjust entries before reading the map with
 * getPayload.
 */
package com.selvovo.connector.mozilla.bugzilla.convert;

import static com.selvovo.artifacts.schema.FieldPredicates.isEqual;
import static com.selvovo.artifacts.schema.FieldPredicates.not;
import static com.selvovo.artifacts.schema.FieldPredicates.or;
import static com.selvovo.artifacts.schema.FieldPredicates.withPropertyValue;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaWorkTimeConverter;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts from one set of objects to another
 */
public class BugzillaToPayloadConverter {
	private final ToModelValueConversion conversion;
	private final Collection<Field<?>> fields;
	/**
	 * getPayload hands out this same map, so later addToPayload or convertWorkedTime calls are
	 * visible through it.
	 */
	private final Map<String, Object> payloadMap = new HashMap<>();

	public static BugzillaToPayloadConverter convert(final ToModelValueConversion conversion, final Collection<Field<?>> fields) {
		return new BugzillaToPayloadConverter(conversion, fields).applyConversion();
	}

	/**
	 * Adds to the payload map another value. Useful if you want to adjust some converted values just before submitting.
	 * 
	 * @return this converter
	 */
	public BugzillaToPayloadConverter addToPayload(final String key, final Object value) {
		// Overwrites any entry the conversion already placed under the same key.
		payloadMap.put(key, value);
		return this;
	}

	public BugzillaToPayloadConverter convertWorkedTime(final ArtifactDelta delta) {
		// Only acts when the actual-time field was among the converted fields;
		// BugzillaWorkTimeConverter then rewrites the payload map using the delta.
		if (fields.contains(BugzillaArtifactSchema.ACTUAL_TIME)) {
			BugzillaWorkTimeConverter.replaceActualTimeWithWorkTime(payloadMap, delta);
		}
		return this;
	}

	/**
	 * Initializes a converter for given Conversion and fields
	 */
	private BugzillaToPayloadConverter(final ToModelValueConversion conversion, final Collection<Field<?>> fields) {
		this.conversion = conversion;
		this.fields = fields;
	}

	private BugzillaToPayloadConverter applyConversion() {
		// Synthetic fields are skipped, except COMMENTS, which is kept whether or not it is
		// flagged synthetic.
		fields
				.stream().filter(or(isNotSynthetic(), isEqual(BugzillaArtifactSchema.COMMENTS)))
				.forEach(this::addToPayloadMap);

		return this;
	}

	private FieldPredicate isNotSynthetic() {
		return not(withPropertyValue(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true));
	}

	public Map<String, Object> getPayload() {
		return payloadMap;
	}

	private void addToPayloadMap(final Field<?> field) {
		// If two fields share an identity, the later one replaces the earlier entry.
		payloadMap.put(field.getIdentity(), convertToModelValue(field));
	}

	@Nullable
	private Object convertToModelValue(final Field<?> field) {
		return conversion.convertValueOf(field).to(getTargetType(field));
	}

	/**
	 * Chooses the type the conversion must produce for a field.
	 */
	private Class<?> getTargetType(final Field<?> field) {
		// Boolean and Double keep their own type; for example, a Double field stays a Double in
		// the payload.
		if (field.getType().equals(Boolean.class) || field.getType().equals(Double.class)) {
			return field.getType();
		}

		// Lists go to Object, which lets list converters return a BugzillaArrayObject or a plain
		// list.
		if (field.getType().equals(List.class)) {
			return Object.class;
		}

		// Every other type, such as Long or Date, is sent as a String.
		return String.class;
	}

}
