/*
 * Lists the requests of one request type over REST, then fetches each listed request again in full
 * by id. Requests whose fields map is empty are dropped, and the rest go to the search visitor as
 * partial artifacts. Each builder is a fresh copy of the shared template, stamped with the type
 * and the project placeholder before the conversions fill id, formatted id, summary and revision.
 * A list of n requests costs n+1 GET calls.
 */
package com.selvovo.connector.hp.ppm.search;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.model.rest.RequestResults;
import com.selvovo.connector.hp.ppm.options.HpPpmProjectOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpPpmRequestCollectionSearchOperation {

    private final ValueWithLabel type;
    private final RestClient restClient;
    private final PartialArtifactBuilder partialArtifactBuilder;

    private final Conversions conversions;

    private static final Logger LOGGER = LoggerFactory.getLogger(HpPpmRequestCollectionSearchOperation.class);

    public HpPpmRequestCollectionSearchOperation(ValueWithLabel type, RestClient restClient,
            PartialArtifactBuilder partialArtifactBuilder, Conversions conversions) {
        this.type = type;
        this.restClient = restClient;
        this.partialArtifactBuilder = partialArtifactBuilder;
        this.conversions = conversions;
    }

    public void search(SearchArtifactOperation.SearchResultVisitor visitor) {
        // Only the ids of the listed requests are used; the field values come from the per-request
        // detail call below.
        List<HpPpmRequest> partialResults = restClient.doGet("dm/requestTypes/{#type}/requests",
                RequestResults.class).getRequests();
        for (HpPpmRequest partialResult : partialResults) {
            HpPpmRequest fullResult = getFullResult(partialResult.getId());
            // buildPartialArtifact reads REQ.DESCRIPTION and REQ.LAST_UPDATE_DATE from the fields,
            // so requests with no fields are skipped and logged at debug level.
            if (fieldsPopulated(fullResult)) {
                acceptResult(fullResult, visitor);
            }
        }
    }

    private boolean fieldsPopulated(HpPpmRequest fullRequest) {
        boolean fieldsPopulated = !fullRequest.getFields().isEmpty();
        if (!fieldsPopulated) {
            LOGGER.debug("Request {} was not included in search results since its fields were empty.",
                    fullRequest.getId());
        }
        return fieldsPopulated;
    }

    private HpPpmRequest getFullResult(Long id) {
        // The id fills the {id} slot in the path, and the payload of the response is returned as
        // the full request.
        return restClient.createGet("dm/requests/{id}", id).execute(HpPpmRequest.class).getPayload();
    }

    private void acceptResult(HpPpmRequest result, SearchArtifactOperation.SearchResultVisitor visitor) {
        PartialArtifactBuilder builder = buildPartialArtifact(result);
        visitor.accept(builder);
    }

    @VisibleForTesting
    PartialArtifactBuilder buildPartialArtifact(HpPpmRequest result) {
        PartialArtifactBuilder builder = partialArtifactBuilder();
        ToEntityValueConversion forEntity = conversions.forEntity(builder);
        forEntity.convert(result.getId()).applyTo(HpPpmFields.ID);
        forEntity.convert(result.getId()).applyTo(HpPpmFields.FORMATTED_ID);
        forEntity.convert(result.getField("REQ.DESCRIPTION").getStringValue()).applyTo(
                ArtifactFields.SUMMARY);
        forEntity.convert(result.getField("REQ.LAST_UPDATE_DATE")).applyTo(ArtifactFields.REVISION);
        return builder;
    }

    private PartialArtifactBuilder partialArtifactBuilder() {
        // A new empty builder is made on every call so that results never share attributes. The
        // project is set to the placeholder option for types that have no project.
        PartialArtifactBuilder builder = partialArtifactBuilder.newEmptyBuilder();
        builder.setAttribute(ArtifactFields.TYPE, type);
        builder.setAttribute(HpPpmFields.PROJECT, HpPpmProjectOptionsOperation.NONE_OPTION_FOR_PROJECTLESS_TYPES);
        return builder;
    }
}
