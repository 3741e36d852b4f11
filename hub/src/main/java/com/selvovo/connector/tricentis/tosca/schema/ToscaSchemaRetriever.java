/*
 * Builds a sorted list of schema fields for one Tosca type. It refreshes the workspace, reads the
 * type's metainfo attributes, converts each through the given converter and drops attributes that
 * the converter turns into null.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.tricentis.tosca.ToscaRefreshWorkspaceOperation;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaCompositeFieldConverter;
import com.selvovo.connector.tricentis.tosca.model.ToscaType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

class ToscaSchemaRetriever {
    private final RestClient client;
    private final String workspace;
    private final ToscaCompositeFieldConverter converter;

    ToscaSchemaRetriever(RestClient client, String workspace, ToscaCompositeFieldConverter converter) {
        this.client = client;
        this.workspace = workspace;
        this.converter = converter;
    }

    List<Field<?>> retrieveSchemaFields(ToscaTypeEnum type) {
        // Refresh is issued before the metainfo query, so each call makes both server requests in
        // this order.
        new ToscaRefreshWorkspaceOperation(client, workspace).refresh();

        ToscaType metainfo = new ToscaMetainfoRetriever(client, workspace).getMetainfo(type);
        // sorted by identity so that the field order is deterministic
        return metainfo.getAttributes().stream()
                .map(attribute -> converter.convert(attribute))
                .filter(Objects::nonNull)
                .sorted((field1, field2) -> field1.getIdentity().compareTo(field2.getIdentity()))
                .collect(Collectors.toList());
    }

}
