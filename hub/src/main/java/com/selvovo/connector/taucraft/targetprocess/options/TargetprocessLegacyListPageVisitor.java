/*
 * Page visitor that collects the items of every query-response page into one list, in the order
 * pages are accepted.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessQueryResponse;

import java.util.ArrayList;
import java.util.List;

public class TargetprocessLegacyListPageVisitor
        extends PageVisitor<TargetprocessQueryResponse> {
    /**
     * Grows with each accepted page and is never cleared, so one visitor instance serves a single
     * paged fetch.
     */
    private final List<TargetprocessAssignableEntity> entityList = new ArrayList<>();

    @Override
    public void acceptResponse(TargetprocessQueryResponse response) {
        entityList.addAll(response.getItems());
    }

    /**
     * Returns the live accumulating list itself, not a copy.
     */
    public List<TargetprocessAssignableEntity> getEntityList() {
        return entityList;
    }
}
