/*
 * Converts a reference map into a PersonHandle by reading the referenced id from the map and
 * passing it, with the injected PersonHandleBuilder, to the inherited toPersonHandle. The
 * ArtifactService arrives through the injected constructor and goes to the base class, while the
 * builder is field-injected.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class MapToPersonHandleConverter extends ServiceDeskPersonHandleConverter
        implements ToEntityValueConverter<Map<String, Object>, PersonHandle> {

    @Inject
    private PersonHandleBuilder builder;

    private final ServiceDeskReferenceValueRetriever referenceValueRetriever = new ServiceDeskReferenceValueRetriever();

    @Inject
    public MapToPersonHandleConverter(ArtifactService artifactService) {
        super(artifactService);
    }

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, Map<String, Object> value) {
        // Whatever getReferenceValue returns, null included, goes to toPersonHandle unchanged.
        String referenceValue = referenceValueRetriever.getReferenceValue(value);
        return toPersonHandle(field, referenceValue, builder);
    }
}
