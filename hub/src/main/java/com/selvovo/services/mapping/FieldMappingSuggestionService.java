/*
 * Contract for proposing field mappings between a source and a target schema for one mapping
 * direction, collection and entity type, given the default entity mappings.
 */
package com.selvovo.services.mapping;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;

import java.util.List;

public interface FieldMappingSuggestionService {

    List<FieldMapping> suggestFieldMappings(EntityMappings defaultMappings, Schema sourceSchema, Schema targetSchema,
            MappingDirection direction, Collection collection, FieldDescriptor.Origin.EntityType entityType);
}
