/*
 * Contract for storing, listing and removing the nodes of an integration diagram.
 */
package com.selvovo.hub.integration.diagram;

import java.util.List;

public interface IntegrationDiagramService {

	void storeNode(IntegrationDiagramNode newNode);

	List<IntegrationDiagramNode> listNodes();

	void deleteNode(IntegrationDiagramNode node);

	void deleteAll();
}
