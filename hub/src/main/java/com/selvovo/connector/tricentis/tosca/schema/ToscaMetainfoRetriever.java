/*
 * Fetches the metainfo for one Tosca type in a fixed workspace with a REST GET on
 * "/{workspace}/metainfo/{type}". The type name is remapped first, because some connector types
 * are queried under another server type.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaType;

public class ToscaMetainfoRetriever {
    private final RestClient client;
    private final String workspace;

    public ToscaMetainfoRetriever(RestClient client, String workspace) {
        this.client = client;
        this.workspace = workspace;
    }

    public ToscaType getMetainfo(ToscaTypeEnum type) {
        ToscaTypeEnum typeToQuery = getTypeToQuery(type);
        // UriUtil.replacePathSegments fills the two placeholders in order, first workspace and
        // then the remapped type.
        String url = UriUtil.replacePathSegments("/{workspace}/metainfo/{type}", workspace, typeToQuery);
        return client.doGet(url, ToscaType.class);
    }

    @VisibleForTesting
    public ToscaTypeEnum getTypeToQuery(ToscaTypeEnum type) {
        // DEFECT is queried as ISSUE, and both folder types are queried as TC_FOLDER; every other
        // type is sent unchanged.
        if (ToscaTypeEnum.DEFECT == type) {
            return ToscaTypeEnum.ISSUE;
        } else if (ToscaTypeEnum.TEST_CASE_FOLDER == type || ToscaTypeEnum.EXECUTION_LIST_FOLDER == type) {
            return ToscaTypeEnum.TC_FOLDER;
        }
        return type;
    }
}
