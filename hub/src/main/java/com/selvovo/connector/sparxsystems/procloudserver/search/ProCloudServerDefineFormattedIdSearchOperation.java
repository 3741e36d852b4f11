/*
 * Declares the two search-definition fields for the formatted-ID search: FORMATTED_ID, a string
 * field from the formattedId builder, and TYPE, the artifact type, each created once as a static
 * constant.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldBuilders;

public class ProCloudServerDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

    public static final Field<String> FORMATTED_ID = ProCloudServerFieldBuilders.formattedId().create();
    public static final Field<ValueWithLabel> TYPE = ProCloudServerFieldBuilders.type().create();

}
