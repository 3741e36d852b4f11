/*
 * Reads the life cycle states or transitions that apply to an entity's item type by chaining three
 * requests. The first finds the ItemType id by name, the second follows its ItemType Life Cycle
 * relationship to the related life cycle map id, and the third reads that map's states or
 * transitions. If either lookup finds nothing, the reason is logged at info level and an empty
 * list is returned instead of throwing.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnovatorLifeCycleRetriever {
    private static final Logger LOGGER = LoggerFactory.getLogger(InnovatorLifeCycleRetriever.class);

    private final RestClient restClient;

    public InnovatorLifeCycleRetriever(final RestClient restClient) {
        this.restClient = restClient;
    }

    public List<InnovatorItem> getLifeCycleTransitions(final Entity entity) {
        // The expansion of from_state and to_state puts both ends of each transition inline in the
        // returned items.
        return getLifeCycleMap(entity, "Life%20Cycle%20Transition?$expand=from_state,to_state");
    }

    public List<InnovatorItem> getLifeCycleStates(final Entity entity) {
        return getLifeCycleMap(entity, "Life%20Cycle%20State");
    }

    /**
     * The query suffix is inserted unencoded, so its pre-encoded %20 and its $expand options reach
     * the server unchanged.
     */
    private List<InnovatorItem> getLifeCycleMap(final Entity entity, final String query) {
        String lifeCycleId = getLifeCycleId(entity);

        // A missing life cycle yields an empty immutable list, so callers must not try to add to
        // the result.
        if (lifeCycleId == null) {
            return ImmutableList.of();
        }
        return restClient.doGet(
                UriUtil.replaceUriVariables("Life%20Cycle%20Map('{lifeCycleId}')/{query:unencoded}", lifeCycleId, query),
                InnovatorResponse.class).getValues();
    }

    @Nullable
    private String getLifeCycleId(final Entity entity) {
        String itemTypeId = getItemTypeId(entity);

        if (itemTypeId != null) {
            RestRequest request = restClient.createGet("/ItemType('{itemTypeId}')/ItemType%20Life%20Cycle?$expand=related_id",
                    itemTypeId);
            InnovatorItem item = getInnovatorItem(request);
            // related_id arrives as an expanded map once $expand is applied, and the life cycle
            // map id is its "id" entry. The null check guards against an item that lacks the
            // relationship target.
            if (item != null && item.getAttributeAsMap("related_id") != null) {
                return (String) ((Map) Preconditions.checkNotNull(item.getAttributeAsMap("related_id"))).get("id");
            }
        }
        LOGGER.info("Failed to retrieve life cycle id for item type {}", getType(entity));
        return null;
    }

    @Nullable
    private String getItemTypeId(final Entity entity) {
        // The item type is matched by name through the {#type} placeholder, and $select=id keeps
        // the reply limited to the id.
        RestRequest request = restClient.createGet("/ItemType?$filter=name+eq+'{#type}'&$select=id");
        InnovatorItem item = getInnovatorItem(request);
        if (item != null) {
            return item.getAttributeAsString("id");
        }
        LOGGER.info("Failed to retrieve id for item type {}", getType(entity));
        return null;
    }

    @Nullable
    private InnovatorItem getInnovatorItem(RestRequest request) {
        // Only the first matching item is used, and the result is null when the response holds
        // none.
        return request.execute(InnovatorResponse.class).getPayload().getFirstValue();
    }

    private ValueWithLabel getType(final Entity entity) {
        return entity.getAttributeChecked(ArtifactFields.TYPE);
    }
}
