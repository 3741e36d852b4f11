/*
 * Declares the inputs of the search by formatted ID: the project and type fields shared with the
 * project search, followed by a required ID.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.List;

public class PivotalDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

    /**
     * Maps to FORMATTED_ID under the identity "id", with the space declared an illegal character.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).label("ID")
            .identity("id").required().illegalCharacters(" ").create();

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return Lists.<Field<?>> newArrayList(PivotalDefineProjectSearchOperation.PROJECT,
                PivotalDefineProjectSearchOperation.TYPE,
                ID);
    }

}
