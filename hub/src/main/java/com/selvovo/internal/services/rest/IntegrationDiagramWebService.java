/*
 * REST controller at BASE_PATH over the diagram nodes held by IntegrationDiagramService.
 * IntegrationDiagramNodeConverter translates in both directions: toRest when listing nodes and
 * toService when storing them. GET lists all nodes, POST stores one or many, and DELETE removes
 * one node by id or every node. The controller keeps no state of its own.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.diagram.IntegrationDiagramNode;
import com.selvovo.hub.integration.diagram.IntegrationDiagramService;
import com.selvovo.internal.services.rest.converters.IntegrationDiagramNodeConverter;
import com.selvovo.services.rest.model.RestIntegrationDiagramNode;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Exposes the creation, saving, deletion and retrieval of the integration diagram.
 */
@RestController
@RequestMapping(IntegrationDiagramWebService.BASE_PATH)
public class IntegrationDiagramWebService {

    static final String BASE_PATH = "/api/integration-diagram";

    private final IntegrationDiagramService integrationDiagramService;
    private final IntegrationDiagramNodeConverter integrationDiagramNodeConverter;

    @Inject
    public IntegrationDiagramWebService(IntegrationDiagramService integrationDiagramService,
            IntegrationDiagramNodeConverter integrationDiagramNodeConverter) {
        // Null collaborators fail at construction with NullPointerException, not on the first
        // request.
        this.integrationDiagramService = Preconditions.checkNotNull(integrationDiagramService);
        this.integrationDiagramNodeConverter = Preconditions.checkNotNull(integrationDiagramNodeConverter);
    }

    @GetMapping
    public List<RestIntegrationDiagramNode> retrieveSavedNodes() {
        return integrationDiagramService.listNodes()
                .stream()
                .map(integrationDiagramNodeConverter::toRest)
                .collect(Collectors.toList());
    }

    @DeleteMapping("/{nodeId}")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void deleteNode(@PathVariable String nodeId) {
        // The service deletes by node object, so the id is matched by scanning the full node list.
        // An unknown id raises NotFoundException, and if ids repeat, the first match in list order
        // is deleted.
        IntegrationDiagramNode node = integrationDiagramService.listNodes()
                .stream()
                .filter(n -> n.getId().equals(nodeId))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Node id does not exist"));

        integrationDiagramService.deleteNode(node);
    }

    @PostMapping
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void saveNodes(@RequestBody List<RestIntegrationDiagramNode> nodes) {
        // Each node is stored through its own storeNode call in list order, and nothing in this
        // method groups the calls into one operation. An empty list stores nothing and still
        // answers 204.
        nodes.forEach(this::saveNode);
    }

    /**
     * The nodeId path segment is not bound to any parameter, so the stored node's identity comes
     * from the request body alone.
     */
    @PostMapping("/{nodeId}")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void saveNode(@RequestBody RestIntegrationDiagramNode node) {
        integrationDiagramService.storeNode(integrationDiagramNodeConverter.toService(node));
    }

    @DeleteMapping
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void deleteAll() {
        integrationDiagramService.deleteAll();
    }
}
