/*
 * Collection search for folder types: it sends the same type-and-product query as the non-folder
 * variant but fills the formatted ID from each result's local ID instead of its number property.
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
 * Selected when the type ID contains the folder type ID, the complement of the condition on
 * WindchillCollectionSearchArtifactOperation.
 */
@ConditionalOperation(WindchillIsFolderPredicate.class)
public class WindchillFolderCollectionSearchArtifactOperation extends WindchillAbstractSearchArtifactOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        WindchillQueryRequest request = new WindchillQueryRequest(searchDefinition
                .getAttributeChecked(WindchillArtifactSchemaScope.TYPE).getId(), searchDefinition
                        .getAttributeChecked(WindchillFieldBuilders.product().required().create()));
        search(request, visitor);
    }

    @Override
    protected void setFormattedId(ToEntityValueConversion conversion, WindchillWorkItem result) {
        // For folders the local ID fills both the formatted ID and the local ID field.
        conversion.convert(result.getLocalId()).applyTo(ArtifactFields.FORMATTED_ID);
    }

}
