/*
 * Declares the search-definition fields for the type-specific collection search; its only field is
 * TYPE, created once from ProCloudServerFieldBuilders.type().
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldBuilders;

public class ProCloudServerDefineCollectionSearchOperation extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> TYPE = ProCloudServerFieldBuilders.type().create();

}
