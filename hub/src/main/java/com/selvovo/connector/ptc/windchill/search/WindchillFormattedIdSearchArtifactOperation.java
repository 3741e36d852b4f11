/*
 * Looks up artifacts by formatted ID through a query condition that compares the number property
 * with the requested ID, then reads the formatted ID back from number.
 */
package com.selvovo.connector.ptc.windchill.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillQueryRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;

public class WindchillFormattedIdSearchArtifactOperation extends WindchillAbstractSearchArtifactOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        final String formattedId = searchDefinition.getAttribute(ArtifactFields.FORMATTED_ID);
        // quotes inside the id are doubled so they cannot end the string literal of the query
        final String escapedId = String.valueOf(formattedId).replace("'", "''");
        WindchillQueryRequest request = new WindchillQueryRequest(searchDefinition
                .getAttributeChecked(WindchillArtifactSchemaScope.TYPE).getId(), "number = '" + escapedId + "'");
        search(request, visitor);
    }

    @Override
    protected void setFormattedId(ToEntityValueConversion conversion, WindchillWorkItem result) {
        conversion.convert(result.getPropertiesAsMap().get("number")).applyTo(ArtifactFields.FORMATTED_ID);
    }

}
