package com.selvovo.artifacts.spi.conversion;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Primitives;
import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;
import com.google.inject.Injector;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts values between the repository's form and the form of fields, with the converters the connector
 * registered in its {@link ValueConversionConfiguration}. Values that no converter handles are converted between
 * plain types (strings, numbers, booleans, URIs, lists of these), from strings to dates (ISO 8601), rich text and
 * revisions and back, from person handles to their id, from objects that know their option to that option, or, when
 * already of the needed type, kept.
 */
@Singleton
public class Conversions {

	/**
	 * Writes dates of fields whose precision is days, as year, month and day only.
	 */
	private static final Dates DAYS = Dates.newDatesBuilder().withPatterns("yyyy-MM-dd").create();

	/**
	 * The fallback parser of parseDate when the strict ISO 8601 date time form fails.
	 */
	private static final Dates ISO_8601 = Dates.newDatesBuilder().create();

	private final Injector injector;

	private final List<ConverterType> toEntityConverters = new ArrayList<>();

	private final List<ConverterType> toModelConverters = new ArrayList<>();

	private final @Nullable Class<? extends NullValueStrategy> nullValueStrategyClass;

	@Inject
	public Conversions(ValueConversionConfiguration configuration, Injector injector) {
		this.injector = injector;
		// Reversed, so converters registered later are tried first and win over earlier ones for
		// the same types.
		for (Class<?> converterClass : ImmutableList.copyOf(configuration.getConverterClasses()).reverse()) {
			TypeToken<?> type = TypeToken.of(converterClass);
			if (ToEntityValueConverter.class.isAssignableFrom(converterClass)) {
				// E.g. a class implementing ToEntityValueConverter<String, Date> gives model
				// String and entity Date.
				TypeToken<?> model = type.resolveType(ToEntityValueConverter.class.getTypeParameters()[0]);
				TypeToken<?> entity = type.resolveType(ToEntityValueConverter.class.getTypeParameters()[1]);
				toEntityConverters.add(new ConverterType(converterClass, model, entity));
			}
			// Not else-if: a class implementing both interfaces is registered in both directions.
			if (ToModelValueConverter.class.isAssignableFrom(converterClass)) {
				TypeToken<?> entity = type.resolveType(ToModelValueConverter.class.getTypeParameters()[0]);
				TypeToken<?> model = type.resolveType(ToModelValueConverter.class.getTypeParameters()[1]);
				toModelConverters.add(new ConverterType(converterClass, model, entity));
			}
		}
		this.nullValueStrategyClass = configuration.getNullValueStrategyClass();
	}

	/**
	 * Conversions into the values of an entity being built, and out of its values.
	 */
	public ToEntityValueConversion forEntity(MutableEntity entity) {
		return new ToEntityValueConversion(this, entity);
	}

	/**
	 * Conversions out of the values of an entity.
	 */
	public ToModelValueConversion forEntity(Entity entity) {
		return new ToModelValueConversion(this, entity);
	}

	/**
	 * Conversions out of the values of the artifact of a delta.
	 */
	public ToEntityValueConversion forEntity(ArtifactDelta delta) {
		return new ToEntityValueConversion(this, delta.toArtifact());
	}

	/**
	 * A registered converter class with the resolved repository-side (model) and field-side
	 * (entity) types.
	 */
	private static final class ConverterType {

		final Class<?> converterClass;

		final TypeToken<?> model;

		final TypeToken<?> entity;

		ConverterType(Class<?> converterClass, TypeToken<?> model, TypeToken<?> entity) {
			this.converterClass = converterClass;
			this.model = model;
			this.entity = entity;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Nullable
	Object toEntityValue(Entity entity, Field<?> field, @Nullable Object value, @Nullable TypeToken<?> sourceType) {
		// Null skips all converters. Without a null value strategy it stays null.
		if (value == null) {
			NullValueStrategy strategy = nullValueStrategy();
			return strategy == null ? null : strategy.toEntityNullValue(entity, field);
		}
		TypeToken<?> fieldType = typeOf(field);
		// A converter for the whole value is tried before per-element and plain conversion.
		ConverterType converter = findToEntity(fieldType, value, sourceType);
		if (converter != null) {
			ToEntityValueConverter instance = (ToEntityValueConverter) injector.getInstance(converter.converterClass);
			return instance.toEntityValue(entity, (Field) field, value);
		}
		if (field.isMultiValue() && value instanceof List) {
			TypeToken<?> componentType = TypeToken.of(Primitives.wrap(field.getComponentType()));
			// For a List<S> source type the elements are matched against S. A non-list source type
			// gives Object.
			TypeToken<?> elementSourceType = sourceType == null ? null : elementType(sourceType);
			List<Object> converted = new ArrayList<>();
			for (Object element : (List<?>) value) {
				ConverterType elementConverter = element == null ? null
						: findToEntity(componentType, element, elementSourceType);
				Object convertedElement;
				if (elementConverter != null) {
					ToEntityValueConverter instance = (ToEntityValueConverter) injector
							.getInstance(elementConverter.converterClass);
					convertedElement = instance.toEntityValue(entity, (Field) field, element);
				} else {
					convertedElement = convertPlain(element, componentType.getRawType(), field);
				}
				// Elements converted to null are dropped, so the list can come out shorter, e.g.
				// ["", "3"] into a Long list gives [3].
				if (convertedElement != null) {
					converted.add(convertedElement);
				}
			}
			return converted;
		}
		return convertPlain(value, fieldType.getRawType(), field);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Nullable
	Object toModelValue(Entity entity, Field<?> field, @Nullable Object value, TypeToken<?> targetType) {
		if (value == null) {
			NullValueStrategy strategy = nullValueStrategy();
			return strategy == null ? null : strategy.toModelNullValue(entity, field, targetType.getType());
		}
		TypeToken<?> fieldType = typeOf(field);
		// The lookup goes by field type and target type. Unlike toEntityValue, the value itself is
		// not inspected.
		ConverterType converter = findToModel(fieldType, targetType);
		if (converter != null) {
			ToModelValueConverter instance = (ToModelValueConverter) injector.getInstance(converter.converterClass);
			return instance.toModelValue(entity, (Field) field, value);
		}
		// Only when both value and target are lists. A list into a non-list target goes whole to
		// convertPlain.
		if (value instanceof List && List.class.isAssignableFrom(targetType.getRawType())) {
			TypeToken<?> targetElement = elementType(targetType);
			// A single-valued field holding a list uses its own type for the element lookup.
			TypeToken<?> componentType = field.isMultiValue()
					? TypeToken.of(Primitives.wrap(field.getComponentType()))
					: fieldType;
			ConverterType elementConverter = findToModel(componentType, targetElement);
			List<Object> converted = new ArrayList<>();
			for (Object element : (List<?>) value) {
				// Unlike toEntityValue, null elements and null results are kept, so the output has
				// the input's length.
				if (element != null && elementConverter != null) {
					ToModelValueConverter instance = (ToModelValueConverter) injector
							.getInstance(elementConverter.converterClass);
					converted.add(instance.toModelValue(entity, (Field) field, element));
				} else {
					converted.add(element == null ? null : convertPlain(element, targetElement.getRawType(), field));
				}
			}
			return converted;
		}
		return convertPlain(value, targetType.getRawType(), field);
	}

	private @Nullable ConverterType findToEntity(TypeToken<?> fieldType, Object value,
			@Nullable TypeToken<?> sourceType) {
		ConverterType candidate = null;
		for (ConverterType converter : toEntityConverters) {
			// With a stated source type the match goes by type, else by the value's runtime class
			// and, for a list, its first element.
			boolean sourceMatches = sourceType != null ? converter.model.isSupertypeOf(sourceType)
					: converter.model.getRawType().isInstance(value) && elementsMatch(converter.model, value);
			if (!sourceMatches) {
				continue;
			}
			// An exact entity type wins at once. Otherwise the first converter whose entity type
			// is a supertype of the field's is used.
			if (converter.entity.equals(fieldType)) {
				return converter;
			}
			if (candidate == null && converter.entity.isSupertypeOf(fieldType)) {
				candidate = converter;
			}
		}
		return candidate;
	}

	/**
	 * Without a stated source type, a list is taken by a converter of lists only if its first element is of the
	 * converter's element type, such as strings rather than maps.
	 */
	private static boolean elementsMatch(TypeToken<?> model, Object value) {
		// Empty lists and lists starting with null match any list converter.
		if (!(value instanceof List) || ((List<?>) value).isEmpty() || ((List<?>) value).get(0) == null) {
			return true;
		}
		return elementType(model).getRawType().isInstance(((List<?>) value).get(0));
	}

	private @Nullable ConverterType findToModel(TypeToken<?> fieldType, TypeToken<?> targetType) {
		ConverterType candidate = null;
		for (ConverterType converter : toModelConverters) {
			// The converter must take the field's type. An exact model type wins, else the first
			// whose model type fits the target.
			if (!converter.entity.isSupertypeOf(fieldType)) {
				continue;
			}
			if (converter.model.equals(targetType)) {
				return converter;
			}
			if (candidate == null && targetType.getRawType().isAssignableFrom(converter.model.getRawType())) {
				candidate = converter;
			}
		}
		return candidate;
	}

	private @Nullable NullValueStrategy nullValueStrategy() {
		Class<? extends NullValueStrategy> strategyClass = nullValueStrategyClass;
		// Taken from the injector anew on each null value.
		return strategyClass == null ? null : injector.getInstance(strategyClass);
	}

	static TypeToken<?> typeOf(Field<?> field) {
		if (field.isMultiValue()) {
			// E.g. a multi-value field of int components is typed List<Integer>.
			return listOf(TypeToken.of(Primitives.wrap(field.getComponentType())));
		}
		return TypeToken.of(Primitives.wrap(field.getType()));
	}

	static <T> TypeToken<List<T>> listOf(TypeToken<T> elementType) {
		// The anonymous subclass captures List<T>, and where puts the actual element type in for
		// T.
		return new TypeToken<List<T>>() {

			private static final long serialVersionUID = 1L;
		}.where(new TypeParameter<T>() {
		}, elementType);
	}

	private static TypeToken<?> elementType(TypeToken<?> listType) {
		if (!List.class.isAssignableFrom(listType.getRawType())) {
			return TypeToken.of(Object.class);
		}
		return listType.resolveType(List.class.getTypeParameters()[0]);
	}

	/**
	 * Converts between plain types, or keeps a value already of the needed type; an empty text is no number.
	 */
	private static Object convertPlain(Object value, Class<?> type, Field<?> field) {
		// Wrapped, so primitive types such as int compare against Integer.
		Class<?> target = Primitives.wrap(type);
		if (target.isInstance(value)) {
			return value;
		}
		try {
			if (target == String.class) {
				return toText(value, field);
			}
			if (target == Revision.class) {
				// Numbers and dates become revisions directly. Strings are parsed further below.
				if (value instanceof Number) {
					return Revision.numberBased(((Number) value).longValue());
				}
				if (value instanceof Date) {
					return Revision.timeBased((Date) value);
				}
			}
			if (target == ValueWithLabel.class && value instanceof ValueWithLabels.ToValueWithLabel) {
				return ((ValueWithLabels.ToValueWithLabel) value).toValueWithLabel();
			}
			// An option converts by its id and anything else by toString, e.g. an option with id
			// "7" into Long gives 7.
			String text = value instanceof ValueWithLabel ? ((ValueWithLabel) value).getId() : value.toString();
			// Blank text into a number target gives null instead of a parse error.
			if (value instanceof String && text.trim().isEmpty() && Number.class.isAssignableFrom(target)) {
				return null;
			}
			if (target == Long.class) {
				// Numbers narrow as Java does, e.g. 3.9 into Long gives 3, and intValue wraps past
				// the int range. Text is trimmed, so " 42 " gives 42.
				return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
			}
			if (target == Integer.class) {
				return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
			}
			if (target == Double.class) {
				return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
			}
			if (target == Boolean.class) {
				// Only "true", in any case, gives true. Any other text gives false and never
				// fails.
				return Boolean.valueOf(text.trim());
			}
			if (target == URI.class) {
				// The text is not trimmed. Bad syntax throws IllegalArgumentException, which is
				// reported below.
				return URI.create(text);
			}
			if (target == ValueWithLabel.class) {
				// The text serves as both id and label.
				return ValueWithLabel.create(text, text);
			}
			// Dates, rich text and revisions are parsed from strings only. Other values reach the
			// no-conversion error.
			if (value instanceof String) {
				if (target == Date.class) {
					return parseDate(text.trim());
				}
				if (target == RichText.class) {
					return RichText.create(text, mediaTypeOf(field));
				}
				if (target == Revision.class) {
					return parseRevision(text.trim());
				}
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so parse errors land here with
			// their cause kept.
			throw new ValueConversionException(
					"Cannot convert " + value + " to " + target.getSimpleName() + " for " + field.getLabel(), e);
		}
		// Reached when no branch applies, e.g. a Boolean into a Date.
		throw new ValueConversionException("No conversion of " + value.getClass().getName() + " to "
				+ target.getName() + " for " + field.getLabel());
	}

	private static String toText(Object value, Field<?> field) {
		if (value instanceof ValueWithLabel) {
			return ((ValueWithLabel) value).getId();
		}
		if (value instanceof RichText) {
			return ((RichText) value).getContent();
		}
		if (value instanceof PersonHandle) {
			PersonHandle person = (PersonHandle) value;
			// A person converts to text only by its id field. One without an id cannot.
			Field<String> id = person.getSchema().getField(PersonFields.ID);
			String personId = id == null ? null : person.getAttribute(id);
			if (personId == null) {
				throw new ValueConversionException("No id of person " + person + " for " + field.getLabel());
			}
			return personId;
		}
		if (value instanceof Date) {
			// Fields of day precision are written as year-month-day, others as ISO 8601 date time.
			return isDays(field) ? DAYS.format((Date) value) : DateTimeFieldBuilder.formatAsIso8601DateTime((Date) value);
		}
		if (value instanceof Revision) {
			Object revision = ((Revision) value).getValue();
			// Time-based revisions are written as ISO 8601, others by the toString of their value.
			return revision instanceof Date ? DateTimeFieldBuilder.formatAsIso8601DateTime((Date) revision)
					: revision.toString();
		}
		return value.toString();
	}

	/**
	 * An ISO 8601 date or date and time, with the offset forms of {@link Dates} too.
	 */
	private static Date parseDate(String text) {
		try {
			// The strict ISO 8601 date time form first. An exception from the fallback goes out to
			// the caller.
			return DateTimeFieldBuilder.newIso8601DateTime(text);
		} catch (IllegalArgumentException e) {
			return ISO_8601.parse(text);
		}
	}

	/**
	 * A number gives a number based revision, a date a time based one, any other text a composite one.
	 */
	private static Revision parseRevision(String text) {
		try {
			// Order matters: "42" gives a number revision, a date text a time-based one, and only
			// an IllegalArgumentException leads to a composite one.
			return Revision.numberBased(Long.parseLong(text));
		} catch (NumberFormatException e) {
			// not a number
		}
		try {
			return Revision.timeBased(parseDate(text));
		} catch (IllegalArgumentException e) {
			return Revision.composite().add(text).create();
		}
	}

	/**
	 * Whether the field holds days rather than points in time.
	 */
	private static boolean isDays(Field<?> field) {
		FieldConstraints constraints = field.getConstraints();
		// Days only when a precision constraint says so. Without the constraint, dates are points
		// in time.
		return constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
				&& constraints.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision() == TimeUnit.DAYS;
	}

	/**
	 * The media type the field declares, unless a range; text/plain otherwise.
	 */
	private static MediaType mediaTypeOf(Field<?> field) {
		FieldConstraints constraints = field.getConstraints();
		if (constraints.hasConstraint(RichTextFieldConstraints.MEDIA_TYPE_RANGE)) {
			MediaType mediaType = constraints.getConfiguration(RichTextFieldConstraints.MEDIA_TYPE_RANGE).getType();
			if (!mediaType.hasWildcard()) {
				return mediaType;
			}
		}
		return MediaType.TEXT_PLAIN;
	}

}
