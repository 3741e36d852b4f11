/*
 * Holds the data for one exported collection schema and builds its JSON form: the repository and
 * collection labels, the attributes of the partition the schema was taken from, and the schema
 * itself. asSerializableObject assembles these four properties, reusing the caller's Gson so the
 * nested parts follow the same settings.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.MoreObjects;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.SchemaSerializer;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CollectionSchemaExportEntry {
	private final String repositoryLabel;
	private final String collectionLabel;
	private final CollectionPartition partitionSchemaIsFrom;
	private final Schema schema;

	public CollectionSchemaExportEntry(String repositoryLabel, String collectionLabel, CollectionPartition partitionSchemaIsFrom, Schema schema) {
		this.repositoryLabel = repositoryLabel;
		this.collectionLabel = collectionLabel;
		this.partitionSchemaIsFrom = partitionSchemaIsFrom;
		this.schema = schema;
	}

	public JsonObject asSerializableObject(Gson gson) {
		JsonObject object = new JsonObject();
		object.addProperty("repository", repositoryLabel);
		object.addProperty("collection", collectionLabel);
		object.add("partitionSchemaIsFrom", createHumanReadablePartitionObject(gson));
		object.add("schema", createHumanReadableSchemaObject(gson));
		return object;
	}

	private JsonElement createHumanReadableSchemaObject(Gson gson) {
		// The schema is serialized by the SDK serializer and parsed back into a generic map so it
		// is embedded as a nested JSON object instead of a quoted string, and pretty-printed like
		// the rest.
		String sdkSerializedString = SchemaSerializer.instance().serialize(schema);
		return gson.toJsonTree(gson.fromJson(sdkSerializedString, Map.class));
	}

	private JsonElement createHumanReadablePartitionObject(Gson gson) {
		Map<String, String> readableMap = FieldIterable.from(partitionSchemaIsFrom).stream()
				.collect(Collectors.toMap(Field::getLabel, toSerializableAttributeFormat(partitionSchemaIsFrom)));
		return gson.toJsonTree(readableMap);
	}

	private Function<Field<?>, String> toSerializableAttributeFormat(CollectionPartition partition) {
		return field -> {
			Object partitionAttribute = partition.getAttribute(field);
			if (partitionAttribute instanceof ValueWithLabel) {
				// ValueWithLabel attributes are written as their log identity rather than their
				// default string form.
				return ValueWithLabel.class.cast(partitionAttribute).logIdentity();
			}

			// A missing attribute becomes an empty string, which also keeps a null value out of
			// toMap.
			return MoreObjects.firstNonNull(partitionAttribute, "").toString();
		};
	}
}
