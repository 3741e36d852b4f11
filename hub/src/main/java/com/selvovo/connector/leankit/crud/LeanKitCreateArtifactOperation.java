/*
 * Creates a card from an artifact delta: the changed fields are turned into a map, POSTed to
 * /card, and the id in the response becomes the new artifact handle. Standard fields are keyed by
 * their writable API name. Custom fields and planning increments are gathered by the conversion
 * helper into their own lists, which are added only when non-empty. Every payload also carries a
 * fixed WIP override comment.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.leankit.model.LeanKitCardFields;
import com.selvovo.connector.leankit.model.LeanKitCreateCardResponse;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitFieldProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class LeanKitCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    Conversions conversions;

    @Inject
    private RestClient client;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        Map<String, Object> cardData = convertToCard(delta);

        LeanKitCreateCardResponse response = client.doPost("/card",
                LeanKitCreateCardResponse.class, cardData);
        return toHandle(response);
    }

    private ArtifactHandle toHandle(LeanKitCreateCardResponse response) {
        ArtifactHandleBuilder handle = newHandleBuilder();
        // Stores the response id as the handle's ID attribute; the update, delete and attachment
        // operations read the card id back from that attribute.
        conversions.forEntity(handle).convert(response.getId()).applyTo(LeanKitArtifactHandleSchema.ID);
        return handle.create();
    }

    Map<String, Object> convertToCard(ArtifactDelta delta) {
        Map<String, Object> cardData = new HashMap<>();
        LeanKitToModelConversion conversion = new LeanKitToModelConversion(conversions.forEntity(delta));

        // Custom and planning increment fields are excluded here because they are sent below under
        // the customFields and planningIncrementIds keys instead of their own API names.
        Set<Field<?>> standardFields = FieldIterable.from(delta.getChangedFields())
                .filter(FieldPredicates.not(LeanKitFieldProperties.isCustomField()))
                .filter(FieldPredicates.not(LeanKitFieldProperties.isPlanningIncrement())).toSet();
        for (Field<?> field : standardFields) {
            String apiName = LeanKitCardFields.getWritableApiName(field);
            cardData.put(apiName, conversion.convertValue(field));
        }

        List<Object> customFieldValues = conversion.convertCustomFieldValues(delta);
        // An empty list is left out of the payload rather than sent as an empty array; the same
        // applies to planning increments below.
        if (!customFieldValues.isEmpty()) {
            cardData.put("customFields", customFieldValues);
        }

        List<Object> planningIncrementValues = conversion.convertPlanningIncrements(delta);
        if (!planningIncrementValues.isEmpty()) {
            cardData.put("planningIncrementIds", planningIncrementValues);
        }

        // A pseudo-comment explicitly stating that It overrides everything necessary
        cardData.put("wipOverrideComment", "WIP Override via API");
        return cardData;
    }
}
