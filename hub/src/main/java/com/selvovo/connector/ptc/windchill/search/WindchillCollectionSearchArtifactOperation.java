/*
 * Collection search for artifacts whose type is not a folder: it queries by the search
 * definition's type ID and its required product attribute, and uses each result's number property
 * as the formatted ID.
 */
package com.selvovo.connector.ptc.windchill.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillQueryRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldBuilders;

/**
 * WindchillIsNotFolderPredicate is the exact negation of WindchillIsFolderPredicate, so for a
 * given type exactly one of this class and the folder variant matches.
 */
@ConditionalOperation(WindchillIsNotFolderPredicate.class)
public class WindchillCollectionSearchArtifactOperation extends WindchillAbstractSearchArtifactOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        WindchillQueryRequest request = new WindchillQueryRequest(searchDefinition
                .getAttributeChecked(WindchillArtifactSchemaScope.TYPE).getId(), searchDefinition
                        .getAttributeChecked(WindchillFieldBuilders.product().required().create()));
        search(request, visitor);
    }

    @Override
    protected void setFormattedId(ToEntityValueConversion conversion, WindchillWorkItem result) {
        conversion.convert(result.getPropertiesAsMap().get("number")).applyTo(ArtifactFields.FORMATTED_ID);
    }

}
