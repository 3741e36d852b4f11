package com.selvovo.hub.type;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestParameter;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes the type(s) of a Field's value. At a high level, every field will have a single ValueType which can be
 * {@link Cardinality#UNARY unary}, {@link Cardinality#LIST list} or {@link Cardinality#TUPLE tuple}.
 *
 * See {@link ValueTypeService#newFieldBuilder(String)} for creating fields from type names.
 */
public class ValueType<V> {

	/**
	 * Display names of the well-known value types, also used by {@link ValueTypeService}.
	 */
	private static final Map<ValueType<?>, String> valueTypeToName;
	static {
		// Keys are compared with equals, which looks only at type and component types, so any
		// ValueType built the same way later finds its name here. A duplicate key makes build()
		// throw, failing class initialisation.
		ImmutableMap.Builder<ValueType<?>, String> builder = ImmutableMap.builder();
		builder.put(create(ContainerLink.class), "Container");
		builder.put(create(ValueWithLabel.class), "Single Select");
		builder.put(create(ArtifactLink.class), "Relationship");

		builder.put(createMultiValueType(Attachment.class), "Attachments");
		builder.put(createMultiValueType(Comment.class), "Comments");
		builder.put(createMultiValueType(ContainerLink.class), "Containers");
		builder.put(createMultiValueType(PersonHandle.class), "Persons");
		builder.put(createMultiValueType(ArtifactLink.class), "Relationships");
		builder.put(createMultiValueType(ValueWithLabel.class), "Multi Select");

		builder.put(create(PersonHandle.class), "Person");
		builder.put(create(ProxySettings.class), "Proxy Settings");
		builder.put(create(ThrottlingSettings.class), "Throttling Settings");
		builder.put(create(AuthenticationSettings.class), "Authentication Settings");

		builder.put(create(URI.class), "Location");
		builder.put(create(RichText.class), "Rich Text");
		builder.put(createMultiValueType(WebLink.class), "Web Links");
		builder.put(create(Date.class), "Date Time");
		builder.put(createMultiValueType(Worklog.class), "Time Entries");
		
		builder.put(createMultiValueType(TestStep.class), "Test Steps");
		builder.put(createMultiValueType(TestParameter.class), "Test Parameters");

		valueTypeToName = builder.build();
	}

	/**
	 * A value of {@link Cardinality#UNARY UNARY} is for string, boolean, integer, etc. types as well as enumerations and
	 * composites such as a {@link PersonHandle}. {@link Cardinality#LIST LIST} models a list of a single unary component
	 * type while {@link Cardinality#TUPLE TUPLE} is for a (possibly heterogeneous) list.
	 */
	public enum Cardinality {
		UNARY, LIST, TUPLE
	};

	/**
	 * If componentType is empty, cardinality will be set to {@link Cardinality#UNARY UNARY}. Otherwise the given
	 * componentType is wrapped in a list, resulting in a type with {@link Cardinality#LIST LIST} cardinality.
	 */
	private ValueType(Class<V> type, Optional<Class<?>> componentType) {
		this.type = checkNotNull(type, "Must provide a type");
		if (componentType.isPresent()) {
			// The component is always unary, so a LIST has exactly one component type and never
			// nests another list.
			ValueType<?> singleComponentType = create(componentType.get());
			this.componentTypes = ImmutableList.of(singleComponentType);
			this.cardinality = Cardinality.LIST;
		} else {
			this.componentTypes = ImmutableList.of();
			this.cardinality = Cardinality.UNARY;
		}
	}

	/**
	 * Only reached through createTupleType, which checks that there are at least two component
	 * types.
	 */
	private ValueType(Class<V> type, List<ValueType<?>> componentTypes) {
		this.type = checkNotNull(type, "Must provide a type");
		// Copied, so later changes to the caller's list do not alter this type or its hash code.
		this.componentTypes = ImmutableList.copyOf(componentTypes);
		this.cardinality = Cardinality.TUPLE;
	}

	/**
	 * Create an instance of {@link #cardinality} {@link Cardinality#UNARY UNARY} from the given {@link Class type}.
	 */
	public static <V> ValueType<V> create(Class<V> type) {
		return new ValueType<>(type, Optional.empty());
	}

	/**
	 * Create an instance of {@link #cardinality} {@link Cardinality#UNARY UNARY} from the given {@link Object value}.
	 */
	public static ValueType<?> create(Object value) {
		checkNotNull(value, "Must provide a value");

		return ValueType.create(computeClass(value));
	}

	/**
	 * Create an instance of {@link #cardinality} {@link Cardinality#UNARY UNARY} or, for multi-value fields,
	 * {@link Cardinality#LIST LIST} from the given {@link Field field}.
	 */
	public static <V> ValueType<V> create(Field<V> field) {
		checkNotNull(field, "Must provide a field");

		if (field.isMultiValue()) {
			// The raw cast lets the list type be returned as ValueType<V>. A multi-value field
			// without a component type fails here with a NullPointerException.
			return createMultiValueType((Class) checkNotNull(field.getComponentType()));
		} else {
			return create(field.getType());
		}
	}

	/**
	 * Create an instance of {@link #cardinality} {@link Cardinality#TUPLE TUPLE} for more than one field, otherwise
	 * the type of the single field as given by {@link #create(Field)}.
	 *
	 * Each of the fields in the given list will be mapped using {@link #create(Field)} and will preserve the order of
	 * fields.
	 *
	 */
	public static ValueType<?> create(List<Field<?>> fields) {
		// A single field is not wrapped in a tuple, because createTupleType rejects fewer than two
		// components.
		checkArgument(!fields.isEmpty(), "Must provide at least one field");

		if (fields.size() > 1) {
			// Field order is kept, so two tuples with the same fields in a different order are not
			// equal.
			List<ValueType<?>> valueTypes = fields.stream().map(ValueType::create).collect(Collectors.toList());
			return createTupleType(valueTypes);
		} else {
			return create(fields.get(0));
		}
	}

	/**
	 * Creates an instance of {@link #cardinality} {@link Cardinality#LIST LIST}.
	 */
	public static <V> ValueType<List<V>> createMultiValueType(Class<V> componentType) {
		return new ValueType(List.class,
				Optional.of((Class) checkNotNull(componentType, "Must provide a componentType")));
	}

	/**
	 * Creates an instance of {@link #cardinality} {@link Cardinality#LIST LIST} for the class of the given
	 * {@link Object value}.
	 *
	 * @see #createMultiValueType(Class)
	 */
	@SuppressWarnings("unchecked")
	public static <V> ValueType<List<V>> createMultiValueType(Object value) {
		checkNotNull(value, "Must provide a value");

		// The raw constructor call is needed because computeClass returns Class<?>, which does not
		// match V.
		return new ValueType(List.class, Optional.of(computeClass(value)));
	}

	/**
	 * Creates an instance of {@link #cardinality} {@link Cardinality#TUPLE TUPLE}.
	 */
	public static ValueType<List<?>> createTupleType(List<ValueType<?>> componentTypes) {
		checkNotNull(componentTypes, "Must provide componentTypes");
		// A one-element tuple would duplicate the single-field case, so two components are the
		// minimum.
		checkArgument(componentTypes.size() > 1, "Must provide at least two componentTypes");

		return new ValueType(List.class, componentTypes);
	}

	/**
	 * Turns a runtime value into the class used as its value type. Lists are rejected because
	 * their element type cannot be seen at runtime. Every Map implementation maps to Map.class, so
	 * a HashMap and a TreeMap get the same type.
	 */
	private static Class<?> computeClass(Object value) {
		Class<? extends Object> clazz = value.getClass();
		checkArgument(!List.class.isAssignableFrom(clazz), "cannot create a ValueType from a List object");
		if (Map.class.isAssignableFrom(clazz)) {
			clazz = Map.class;
		} else if (ValueWithLabel.class.isAssignableFrom(clazz)) {
			// all ValueWithLabel subclasses share a single value type
			clazz = ValueWithLabel.class;
		}
		return clazz;
	}

	public Cardinality getCardinality() {
		return cardinality;
	}

	public List<ValueType<?>> getComponentTypes() {
		return componentTypes;
	}

	public Class<V> getType() {
		return type;
	}

	/**
	 * Well-known types use their registered display name. Any other type gets a name built from
	 * its parts; for example a list of String becomes "List of String", and a tuple of String and
	 * Date becomes "Sequence of (String, Date Time)".
	 */
	public String getName() {
		String name = valueTypeToName.get(this);
		if (name == null) {
			switch (cardinality) {
			case TUPLE:
				name = formatComponentTypes("Sequence of ({0})");
				break;
			case LIST:
				name = formatComponentTypes("List of {0}");
				break;
			case UNARY:
				name = type.getSimpleName();
				break;
			default:
				throw new IllegalStateException(MessageFormat.format("Unknown cardinality {0}", cardinality));
			}
		}
		return name;
	}

	/**
	 * @return true if this is of the given type or contains it in a component type.
	 */
	public boolean containsType(Class<?> type) {
		checkNotNull(type, "must provide a type");
		// The search recurses, so a tuple whose component is a list of PersonHandle contains
		// PersonHandle.
		return (type.equals(this.type)) || componentTypes.stream().anyMatch(t -> t.containsType(type));
	}

	@Override
	public int hashCode() {
		// Cardinality is left out of the hash and of equals. It is determined by the constructor
		// used together with the component count, so leaving it out never makes two types equal
		// that should differ.
		return Objects.hashCode(type, componentTypes);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		} else if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		} else {
			ValueType<?> otherValueType = (ValueType<?>) obj;
			return type.equals(otherValueType.type) && Objects.equal(componentTypes, otherValueType.componentTypes);
		}
	}

	private String formatComponentTypes(String message) {
		return MessageFormat.format(message,
				componentTypes.stream().map(ValueType::getName).collect(Collectors.joining(", ")));
	}

	@Override
	public String toString() {
		MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(ValueType.class).add("type",
				type.getSimpleName());
		// Cardinality is shown only when there are component types, since with no components it is
		// always UNARY.
		if (!componentTypes.isEmpty()) {
			toStringHelper.add("cardinality", cardinality).add("componentTypes", componentTypes);
		}
		return toStringHelper.toString();
	}

	private final Cardinality cardinality;
	private final Class<V> type;
	private final List<ValueType<?>> componentTypes;
}
