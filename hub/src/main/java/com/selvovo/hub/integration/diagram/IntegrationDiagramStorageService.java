/*
 * Storage contract for diagram nodes: create signals a node already stored, while update and
 * delete signal a node that is absent.
 */
package com.selvovo.hub.integration.diagram;

import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;

public interface IntegrationDiagramStorageService {

    void create(IntegrationDiagramNode node) throws DuplicateEntityException;

    void update(IntegrationDiagramNode node) throws NotFoundException;

    List<IntegrationDiagramNode> listNodes();

    void delete(IntegrationDiagramNode node) throws NotFoundException;

    void deleteAll();
}
