/*
 * Declares the inputs of the project-based search: a required project and a required type,
 * whatever search type is passed in.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class PivotalDefineProjectSearchOperation extends DefineSearchDefinitionOperation {

    /**
     * Also reused by the formatted-ID and recently-modified definitions. Its identity "$project"
     * is the name the URL templates in this package write as {#$project}.
     */
    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.PROJECT)
            .identity("$project").required().create();

    /**
     * Mapped to ArtifactFields.TYPE, which the search and schema code read and compare against the
     * type constants.
     */
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.TYPE)
            .identity("$type").required().create();

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return Lists.<Field<?>> newArrayList(PROJECT, TYPE);
    }

}
