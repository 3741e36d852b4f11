/*
 * Posts comments to Remedy as work-info records under a parent entity. The client, the parent
 * entity and the payload and creation logic all come from the inherited work-info creation
 * handler.
 */
package com.selvovo.connector.bmc.remedy.rest.comment;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyRestWorkInfoCreationHandler;

import java.util.List;

public class RemedyRestCommentCreationHandler extends RemedyRestWorkInfoCreationHandler {

    public RemedyRestCommentCreationHandler(RestClient client, Entity parentEntity) {
        super(client, parentEntity);
    }

    /**
     * Posts the given entries as new work infos.
     */
    public void postNewComments(List<? extends RemedyRestEntry> comments) {
        // Each entry gets its own base payload and is created separately, in list order; an empty
        // list creates nothing.
        comments.stream()
                .map(this::getBasePayload)
                .forEach(this::createWorkInfo);
    }
}
