/*
 * Creates OptionsStrategy instances that always report that options are included and that fetch a
 * field's options from SchemaTypeAwareSchemaService, scoped to one collection partition and schema
 * type.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.internal.services.rest.SchemaType;
import com.selvovo.internal.services.rest.SchemaTypeAwareSchemaService;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

public class CollectionPartitionOptionsStrategy {
    /**
     * All three arguments are checked up front, so a missing one fails when the strategy is
     * created rather than on its first listOptions call.
     */
    public static OptionsStrategy withOptions(final SchemaTypeAwareSchemaService schemaService,
            final CollectionPartition collectionPartition, final SchemaType schemaType) {
        checkNotNull(collectionPartition);
        checkNotNull(schemaType);
        checkNotNull(schemaService);

        return new OptionsStrategy() {
            @Override
            public boolean includeOptions() {
                return true;
            }

            @Override
            public Options listOptions(Field<?> field) {
                return schemaService.listOptions(collectionPartition, schemaType,
                        field);
            }
        };
    }

    /**
     * Private so the class is used only through withOptions.
     */
    private CollectionPartitionOptionsStrategy() {

    }
}
