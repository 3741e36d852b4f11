/*
 * Runs a type-specific collection search against the Pro Cloud Server OSLC query endpoint.
 * searchQueryPath turns the artifact type in the search definition into a URL-encoded oslc.where
 * path. performSearch sends that path with a GET through the injected RestClient and unwraps the
 * response into member resources. It then sorts them and hands each one, with the type, to the
 * inherited accept method.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerMember;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerQueryWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProCloudServerCollectionSearchArtifactOperation extends ProCloudServerSearchArtifactOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        List<ProCloudServerMember> results = restClient.createGet(searchQueryPath(searchDefinition))
                .execute(ProCloudServerQueryWrapper.class).getPayload().getResultList();

        List<ProCloudServerResource> resources = results.stream().map(ProCloudServerMember::getResource).collect(
                Collectors.toList());
        // Sorting happens before any resource is visited, so the visitor sees resources in the
        // order ProCloudServerModifiedDateComparator defines rather than in the server's response
        // order.
        resources.sort(new ProCloudServerModifiedDateComparator());
        for (ProCloudServerResource resource : resources) {
            accept(resource, visitor, searchDefinition.getAttributeChecked(ArtifactFields.TYPE));
        }
    }

    private String searchQueryPath(SearchDefinition searchDefinition) {
        ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
        ProCloudServerArtifactType artifactType = ProCloudServerArtifactType.getChecked(type);

        // %22 and %20 are the URL encodings of a double quote and a space. Example: a non-diagram
        // type with id X and resource type R gives
        // /am/qc/?oslc.where=ss:resourcetype=%22R%22%20and%20dcterms:type=%22X%22.
        String searchPath = "/am/qc/?oslc.where=ss:resourcetype=%22" + artifactType.resourceType() + "%22";
        // Diagram types are matched on resource type alone; only other types add the dcterms:type
        // clause built from the type's id.
        if (!artifactType.isDiagram()) {
            searchPath += "%20and%20dcterms:type=%22" + type.getId() + "%22";
        }

        return searchPath;
    }

}
