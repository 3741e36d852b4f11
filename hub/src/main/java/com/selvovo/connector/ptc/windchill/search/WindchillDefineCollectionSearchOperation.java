/*
 * Declares the inputs of a collection search: the artifact type and a required product field, the
 * same two attributes the collection search operations read back.
 */
package com.selvovo.connector.ptc.windchill.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldBuilders;

import java.util.List;

public class WindchillDefineCollectionSearchOperation extends DefineSearchDefinitionOperation {
    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        // A new mutable list is built on each call.
        return Lists.<Field<?>> newArrayList(WindchillArtifactSchemaScope.TYPE, WindchillFieldBuilders.product()
                .required().create());
    }
}
