/*
 * Declares the inputs of a formatted-ID search: the artifact type and an optional string field
 * mapped to the formatted ID.
 */
package com.selvovo.connector.ptc.windchill.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;

import java.util.List;

public class WindchillDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

    /**
     * Not marked required, so a definition may lack it;
     * WindchillFormattedIdSearchArtifactOperation reads it with getAttribute rather than
     * getAttributeChecked.
     */
    public final static Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .create();

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return Lists.<Field<?>> newArrayList(WindchillArtifactSchemaScope.TYPE, FORMATTED_ID);
    }
}
