/*
 * Runs a Windchill SOAP query, drops work items whose checkoutInfo.state property is wrk, and
 * sorts the rest by their thePersistInfo.modifyStamp string from highest to lowest. Each remaining
 * item becomes a partial artifact passed to the search visitor. Subclasses build the request in
 * performSearch and pass it to search, and setFormattedId picks which property becomes the
 * formatted ID; revision, summary and local ID are filled the same way for every subclass.
 */
package com.selvovo.connector.ptc.windchill.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillQueryRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillQueryResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldTemplates;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class WindchillAbstractSearchArtifactOperation extends SearchArtifactOperation {

    @Inject
    private Conversions conversions;
    @Inject
    private SoapClient soapClient;

    protected void search(WindchillQueryRequest request, final SearchResultVisitor visitor) {
        // The request is sent with the Query SOAP action, and the work items in the response body
        // form the raw result list.
        List<WindchillWorkItem> results = soapClient.createCall().soapAction("urn:ie-soap:com.ptc.windchill.ws!Query")
                .execute(WindchillQueryResponse.class, request).getBody().getWorkItems();
        results = filterAndSortResults(results);
        acceptResults(results, visitor);
    }

    /**
     * Comparing result2 to result1 reverses natural String order, so stamps "b" and "a" come out
     * as "b", "a". The result is a newly collected list, and the input list is left as it was.
     */
    List<WindchillWorkItem> filterAndSortResults(List<WindchillWorkItem> results) {
        return results.stream().filter(result -> {
            // An item is kept when the property is absent or has any value other than wrk; the
            // null check comes first so equals is never called on a missing value.
            return result.getPropertiesAsMap().get("checkoutInfo.state") == null || !result.getPropertiesAsMap().get("checkoutInfo.state").equals("wrk");
        }).sorted((result1, result2) -> getLastModifiedDate(result2).compareTo(getLastModifiedDate(result1))).collect(Collectors.toList());
    }

    protected void acceptResults(List<WindchillWorkItem> results, SearchResultVisitor visitor) {
        for (WindchillWorkItem result : results) {
            Map<String, String> propertyMap = result.getPropertiesAsMap();
            // Each item gets its own builder, declaring a revision field, a summary string and a
            // required formatted-ID string.
            PartialArtifactBuilder builder = partialArtifactBuilder(Fields.newRevisionField()
                                                                                    .mapsTo(ArtifactFields.REVISION).create(), Fields.newStringField()
                                                                                                                   .mapsTo(ArtifactFields.SUMMARY).create(), Fields
                                                                                                                                   .newStringField()
                                                                                                                                   .mapsTo(ArtifactFields.FORMATTED_ID)
                                                                                                                                   .required().create());

            ToEntityValueConversion conversion = conversions.forEntity(builder);
            // Set values of builder
            conversion.convert(getLastModifiedDate(result)).applyTo(ArtifactFields.REVISION);
            conversion.convert(propertyMap.get("name")).applyTo(ArtifactFields.SUMMARY);
            setFormattedId(conversion, result);
            // The local ID is set through the shared schema template, whichever formatted-ID
            // source the subclass uses.
            conversion.convert(result.getLocalId()).applyTo(WindchillFieldTemplates.LOCAL_ID);
            // The builder is handed over only after all values are applied, so the visitor
            // receives a filled artifact.
            visitor.accept(builder);
        }
    }

    /**
     * Implementations decide where the formatted ID comes from, such as the number property or the
     * local ID.
     */
    protected abstract void setFormattedId(ToEntityValueConversion conversion, WindchillWorkItem result);

    /**
     * The raw stamp string is used both as the sort key and as the revision value.
     */
    protected String getLastModifiedDate(WindchillWorkItem workItem) {
        return workItem.getPropertiesAsMap().get("thePersistInfo.modifyStamp");
    }

}
