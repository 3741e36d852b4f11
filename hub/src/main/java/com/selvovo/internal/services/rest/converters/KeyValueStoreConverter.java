package com.selvovo.internal.services.rest.converters;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreBuilder;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestKeyValueStore;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides very simple mapping capabilities between the Rest bean object and the KeyValueStore object. KeyValueStores define and validate fields, but have
 * no notion of constraints on user-editable fields, so no system attributes are populated during the conversion process.
 */
@Component
public class KeyValueStoreConverter {

    /**
     * Marshals field values between REST and KeyValueStore.
     */
    private final EntityMarshaller entityMarshaler;

    private final SchemaModelConverter schemaModelConverter;

    @Inject
    KeyValueStoreConverter(EntityMarshaller entityMarshaler, SchemaModelConverter schemaModelConverter) {
        this.entityMarshaler = entityMarshaler;
        this.schemaModelConverter = schemaModelConverter;
    }

    public KeyValueStore toKeyValueStore(RestKeyValueStore restStore) {
        Schema entitySchema = toEntitySchema(restStore);
        KeyValueStoreBuilder builder = toBuilder(restStore, entitySchema);
        // The null-returning callback means no system attribute is ever supplied during
        // marshalling.
        entityMarshaler.marshalToMutableEntityLenient(restStore, builder, (entity, field) -> null /* No system attributes supported */);
        return builder.create();
    }

    /**
     * The String attributes of fields present in both the restStore schema and the "target" schema are first taken from "target", then the attributes of
     * the restStore are marshalled on top of them.
     * 
     * @param restStore
     *            the updated KeyValueStore in Rest
     * @param target
     *            the existing KeyValueStore
     * @return the KeyValueStore that can be persisted
     */
    public KeyValueStore toKeyValueStore(RestKeyValueStore restStore, KeyValueStore target) {
        // The schema comes from the REST store, not from target, so fields removed in the update
        // are dropped.
        Schema entitySchema = toEntitySchema(restStore);

        KeyValueStoreBuilder builder = toBuilder(restStore, entitySchema);

        // Only String fields that both schemas share are carried over from target; REST attributes
        // written afterwards overwrite them, so values missing from the request keep their stored
        // value.
        entitySchema
                .getFields()
                .stream()
                .filter(target.getSchema()::hasField)
                .filter(FieldPredicates.ofType(String.class))
                .map(f -> (Field<String>) f)
                .forEach(field -> builder.setAttribute(field, target.getAttribute(field)));
        
        entityMarshaler.marshalToMutableEntityLenient(restStore, builder, (entity, field) -> null /* No system attributes supported */);
        return builder.create();
    }

    private Schema toEntitySchema(RestKeyValueStore restStore) {
        RestSchema schema = Preconditions.checkNotNull(restStore.getSchema(), "KeyValueStore must have a schema");
        return schemaModelConverter.convertToService(schema);
    }

    private KeyValueStoreBuilder toBuilder(RestKeyValueStore restStore, Schema entitySchema) {
        return KeyValueStore.builder(entitySchema)
                .id(restStore.getId())
                .name(restStore.getName())
                .type(toKeyValueStoreType(restStore));
    }

    public RestKeyValueStore toRestKeyValueStore(KeyValueStore model) {
        RestKeyValueStore restModel = new RestKeyValueStore();
        RestEntity restEntity = entityMarshaler.toRestEntity(model, OptionsStrategy.withoutOptions());
        restModel.setSchema(restEntity.getSchema());
        // A missing attribute map becomes an empty map, so clients never get null attributes.
        restModel.setAttributes(MoreObjects.firstNonNull(restEntity.getAttributes(), Collections.<String, Object> emptyMap()));
        restModel.setId(model.getId());
        restModel.setName(model.getName());
        // The type goes out as the enum constant name, which is the form valueOf reads back when
        // converting in.
        restModel.setType(model.getType().name());
        return restModel;
    }

    private KeyValueStoreType toKeyValueStoreType(RestKeyValueStore restStore) {
        String type = Preconditions.checkNotNull(restStore.getType(), "KeyValueStore must have a type");
        // A name that is not a KeyValueStoreType constant throws IllegalArgumentException.
        return KeyValueStoreType.valueOf(type);
    }

}
