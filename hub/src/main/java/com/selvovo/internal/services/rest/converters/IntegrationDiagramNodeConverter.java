/*
 * Copies a diagram node's id and x and y coordinates between the service type and the REST type,
 * field for field, in both directions.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.diagram.IntegrationDiagramNode;
import com.selvovo.services.rest.model.RestIntegrationDiagramNode;

import org.springframework.stereotype.Component;

@Component
public class IntegrationDiagramNodeConverter {

    public RestIntegrationDiagramNode toRest(IntegrationDiagramNode node) {
        return new RestIntegrationDiagramNode(node.getId(), node.getX(), node.getY());
    }

    public IntegrationDiagramNode toService(RestIntegrationDiagramNode node) {
        return new IntegrationDiagramNode(node.getId(), node.getX(), node.getY());
    }

}
