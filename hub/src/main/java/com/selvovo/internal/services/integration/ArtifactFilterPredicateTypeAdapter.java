/*
 * Serializes ArtifactFilterPredicate polymorphically as a JSON object with a "type" key naming the
 * predicate kind and a "condition" key holding the concrete predicate. Writing maps the runtime
 * class to a type id, and reading maps the id back to a class, both through the private enum. Both
 * directions then hand the condition to gson.getDelegateAdapter with the given factory, which
 * returns the next matching adapter after that factory. The concrete class is therefore serialized
 * by another adapter rather than this one.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.hub.integration.filter.AndArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.BooleanFilterPredicate;
import com.selvovo.hub.integration.filter.DateFilterPredicate;
import com.selvovo.hub.integration.filter.DoubleFilterPredicate;
import com.selvovo.hub.integration.filter.DurationFilterPredicate;
import com.selvovo.hub.integration.filter.LongFilterPredicate;
import com.selvovo.hub.integration.filter.MultiValueWithLabelFilterPredicate;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.StringFilterPredicate;
import com.selvovo.hub.integration.filter.ValueWithLabelFilterPredicate;

import java.io.IOException;
import java.text.MessageFormat;

class ArtifactFilterPredicateTypeAdapter extends AbstractTypeAdapter<ArtifactFilterPredicate> {

	/**
	 * Each id pairs with one exact class. Lookups compare classes with equals, so a subclass of a
	 * listed class is not found and makes writing fail.
	 */
	private enum ArtifactFilterPredicateType {
		BOOLEAN("boolean", BooleanFilterPredicate.class), VALUE_WITH_LABEL("valueWithLabel",
				ValueWithLabelFilterPredicate.class), MULTI_VALUE_WITH_LABEL("multiValueWithLabel",
				MultiValueWithLabelFilterPredicate.class), STRING("string", StringFilterPredicate.class), DURATION(
				"duration", DurationFilterPredicate.class), AND("and", AndArtifactFilterPredicate.class), DATE("date",
				DateFilterPredicate.class), OR("or", OrArtifactFilterPredicate.class), DOUBLE("double",
				DoubleFilterPredicate.class), LONG("long", LongFilterPredicate.class);

		private final String typeId;
		private final Class<? extends ArtifactFilterPredicate> predicateClass;

		private ArtifactFilterPredicateType(String typeId, Class<? extends ArtifactFilterPredicate> predicateClass) {
			this.typeId = typeId;
			this.predicateClass = predicateClass;
		}

		public String getTypeId() {
			return typeId;
		}

		public Class<? extends ArtifactFilterPredicate> getConditionClass() {
			return predicateClass;
		}

		/**
		 * Linear search over the constants; an unknown or null id throws IllegalArgumentException.
		 */
		public static ArtifactFilterPredicateType getByConditionTypeId(String id) {
			for (ArtifactFilterPredicateType type : values()) {
				if (type.getTypeId().equals(id)) {
					return type;
				}
			}

			throw new IllegalArgumentException(MessageFormat.format(
					"Could not find ArtifactFilterConditionType for id {0}", id));
		}

		/**
		 * Matches the exact runtime class only; an unlisted class throws IllegalArgumentException.
		 */
		public static ArtifactFilterPredicateType getByConditionClass(Class<?> filterConditionClass) {
			for (ArtifactFilterPredicateType type : values()) {
				if (type.getConditionClass().equals(filterConditionClass)) {
					return type;
				}
			}

			throw new IllegalArgumentException(MessageFormat.format(
					"Could not find ArtifactFilterConditionType for class {0}", filterConditionClass));
		}

	}

	/**
	 * Key names shared by readValue and writeValue, which must agree on them and on their order.
	 */
	private static final String TYPE = "type";
	private static final String CONDITION = "condition";

	private final Gson gson;
	private final TypeAdapterFactory typeAdapterFactory;

	ArtifactFilterPredicateTypeAdapter(Gson gson, TypeAdapterFactory typeAdapterFactory) {
		this.gson = Preconditions.checkNotNull(gson);
		this.typeAdapterFactory = Preconditions.checkNotNull(typeAdapterFactory);
	}

	/**
	 * Requires the keys in exactly the order type, then condition; any other order fails
	 * checkState with IllegalStateException. Example: {"type":"or","condition":{...}} resolves to
	 * OrArtifactFilterPredicate, and its delegate adapter reads the condition. endObject then
	 * rejects any extra key after condition.
	 */
	@Override
	protected ArtifactFilterPredicate readValue(JsonReader reader) throws IOException {
		reader.beginObject();

		Preconditions.checkState(reader.nextName().equals(TYPE));
		String type = reader.nextString();
		Preconditions.checkState(reader.nextName().equals(CONDITION));

		TypeAdapter<? extends ArtifactFilterPredicate> typeAdapter = gson.getDelegateAdapter(typeAdapterFactory,
				TypeToken.get(ArtifactFilterPredicateType.getByConditionTypeId(type).getConditionClass()));
		ArtifactFilterPredicate artifactFilterCondition = typeAdapter.read(reader);

		reader.endObject();
		return artifactFilterCondition;
	}

	/**
	 * Writes type before condition, the order readValue depends on.
	 */
	@Override
	protected void writeValue(JsonWriter writer, ArtifactFilterPredicate value) throws IOException {
		writer.beginObject();
		ArtifactFilterPredicateType type = ArtifactFilterPredicateType.getByConditionClass(value.getClass());
		writer.name(TYPE);
		writer.value(type.getTypeId());

		writer.name(CONDITION);
		// The delegate comes back with a wildcard type. The cast holds because the class came from
		// value's own runtime class.
		@SuppressWarnings("unchecked")
		TypeAdapter<ArtifactFilterPredicate> typeAdaptor = (TypeAdapter<ArtifactFilterPredicate>) gson
				.getDelegateAdapter(typeAdapterFactory, TypeToken.get(type.getConditionClass()));
		typeAdaptor.write(writer, value);
		writer.endObject();
	}

}
