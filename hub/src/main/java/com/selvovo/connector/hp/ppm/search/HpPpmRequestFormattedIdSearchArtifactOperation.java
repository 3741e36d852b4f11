/*
 * Looks up one request by its numeric formatted id over REST. When the request is found, it goes
 * to the visitor as a single partial artifact carrying the searched type, the project placeholder,
 * id, formatted id, summary and revision. The operation applies only when HpPpmIsNotTaskType
 * accepts the type, and the task variant handles the other case under the same search type.
 */
package com.selvovo.connector.hp.ppm.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.condition.HpPpmIsNotTaskType;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.options.HpPpmProjectOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

@ConditionalOperation(HpPpmIsNotTaskType.class)
public class HpPpmRequestFormattedIdSearchArtifactOperation extends HpPpmAbstractSearchArtifactOperation {
    @Inject
    private RestClient restClient;
    @Inject
    private Conversions conversions;

    @Override
    @Blocking
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        String id = searchDefinition.getAttributeChecked(HpPpmFields.SEARCH_FORMATTED_ID);
        ValueWithLabel type = searchDefinition.getAttributeChecked(HpPpmFields.SEARCH_TYPE);
        // Longs.tryParse returns null for text that is not a plain long, such as "REQ-12", or for
        // text outside long range, so no call is made and the search returns nothing.
        if (Longs.tryParse(id) != null) {
            try {
                // Because the id parsed as a long, only digits and an optional minus sign go into
                // the path. A not-found error ends the search with no results instead of failing.
                HpPpmRequest request = restClient.doGet("dm/requests/" + id, HpPpmRequest.class);
                accept(visitor, request, type);
            } catch (ArtifactNotFoundException e) {
                // ignore
            }
        }
    }

    private void accept(SearchArtifactOperation.SearchResultVisitor visitor, HpPpmRequest result, ValueWithLabel type) {
        // The base class creates the builder from these three fields, and the type and project
        // attributes are set on it before the conversions run.
        PartialArtifactBuilder builder = partialArtifactBuilder(HpPpmFields.REVISION,
                HpPpmFields.REQUEST_DESCRIPTION_SEARCH, HpPpmFields.FORMATTED_ID);
        ToEntityValueConversion forEntity = conversions.forEntity(builder);
        builder.setAttribute(ArtifactFields.TYPE, type);
        builder.setAttribute(HpPpmFields.PROJECT, HpPpmProjectOptionsOperation.NONE_OPTION_FOR_PROJECTLESS_TYPES);

        // The mapping matches the collection search, so the numeric id fills both ID and
        // FORMATTED_ID.
        forEntity.convert(result.getId()).applyTo(HpPpmFields.ID);
        forEntity.convert(result.getId()).applyTo(HpPpmFields.FORMATTED_ID);

        forEntity.convert(result.getField("REQ.DESCRIPTION").getStringValue()).applyTo(
                ArtifactFields.SUMMARY);

        forEntity.convert(result.getField("REQ.LAST_UPDATE_DATE")).applyTo(ArtifactFields.REVISION);
        visitor.accept(builder);
    }
}
