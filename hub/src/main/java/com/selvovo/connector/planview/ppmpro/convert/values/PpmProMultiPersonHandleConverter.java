/*
 * Turns a list of PpmPro entity objects into person handles, one per object and in input order.
 * For each object it reads the user id from element "7903" and builds a handle with only the ID
 * attribute set, using the builder from the injected ArtifactService. Only this direction is
 * implemented; there is no conversion back to the model.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProMultiPersonHandleConverter
        implements ToEntityValueConverter<List<PpmProEntityObject>, List<PersonHandle>> {

    @Inject
    private ArtifactService artifactService;

    @Override
    @Nullable
    public List<PersonHandle> toEntityValue(Entity entity,
            @SuppressWarnings("rawtypes") Field<List<PersonHandle>> field,
            List<PpmProEntityObject> value) {
        // An empty input list gives an empty result list, never null.
        List<PersonHandle> personHandles = new ArrayList<PersonHandle>();
        for (PpmProEntityObject assignment : value) {
            // The looked-up string goes to the builder as it is; an empty or missing element is
            // not checked here.
            final String userId = assignment.getElementValueById("7903");
            PersonHandle personHandle = artifactService.newPersonHandleBuilder()
                    .setAttribute(PersonFields.ID, userId).create();
            personHandles.add(personHandle);
        }

        return personHandles;
    }

}
