/*
 * Runs a query-language search against the OSLC query endpoint. ProCloudServerQueryLanguageBuilder
 * turns the search definition into a where clause, which is fetched in one GET. The returned
 * resources are filtered to supported artifact types and sorted by modified date. Each resource
 * that has a title gets a partial artifact builder with revision, title and formatted ID fields.
 * ProCloudServerPartialArtifactConfigurator fills that builder before it goes to the visitor.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerQueryWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldBuilders;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProCloudServerQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactService artifactService;

    @Inject
    private Conversions conversions;

    /**
     * REVISION and FORMATTED_ID are created once and shared by every builder; only the title field
     * depends on the searched type.
     */
    private static final Field<Revision> REVISION = ProCloudServerFieldBuilders.revision().create();

    private static final Field<String> FORMATTED_ID = ProCloudServerFieldBuilders.formattedId().create();

    /**
     * The type passed to accept comes from the search definition, not from each resource, so all
     * results are built against the same type.
     */
    @Override
    protected void performSearch(QueryLanguageSearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        // The raw where clause is put into the {query} segment, and UriUtil handles its encoding.
        String path = UriUtil.replacePathSegments("/am/qc/?oslc.where={query}", new ProCloudServerQueryLanguageBuilder(searchDefinition).toQueryString());

        // Resources whose resource type and dcterms type pair is not supported are dropped here,
        // so they never reach sorting or accept.
        List<ProCloudServerResource> results = client.createGet(path)
                .execute(ProCloudServerQueryWrapper.class).getPayload().getResultList().stream()
                .map(pcsmember -> pcsmember.getResource())
                .filter(resource -> ProCloudServerArtifactType.isSupported(resource.getResourceType(), resource.getDcTermsType()))
                .collect(Collectors.toList());
        // The visit order is set by the modified-date comparator after filtering, whatever order
        // the server used.
        results.sort(new ProCloudServerModifiedDateComparator());
        results.forEach(resource -> accept(resource, visitor,
                searchDefinition.getAttributeChecked(ArtifactFields.TYPE)));
    }

    /**
     * Resources with no title are skipped completely, so the visitor never sees them.
     */
    protected void accept(ProCloudServerResource resource, SearchArtifactOperation.SearchResultVisitor visitor, ValueWithLabel type) {
        if (resourceHasTitle(resource)) {
            // The builder is made only after the title check passes, so an untitled resource
            // triggers no schema lookup.
            PartialArtifactBuilder partialArtifactBuilder = getPartialArtifactBuilder(type);
            new ProCloudServerPartialArtifactConfigurator(conversions).configurePartialArtifact(resource, partialArtifactBuilder);
            // The visitor receives the builder only after the configurator has written into it.
            visitor.accept(partialArtifactBuilder);
        }
    }

    private boolean resourceHasTitle(ProCloudServerResource resource) {
        // Only a null value counts as missing, so a title that is an empty string still passes.
        return resource.getProperty(ProCloudServerFieldTemplates.TITLE.getIdentity()).getValue() != null;
    }

    private PartialArtifactBuilder getPartialArtifactBuilder(ValueWithLabel type) {
        // The title field is resolved for each accepted resource, which means a schema lookup
        // every time.
        Field<String> title = ProCloudServerPartialArtifactConfigurator.getTitleField(artifactService, type);
        // getTitleField sets TYPE on the service's schema scope as a side effect before the three
        // fields are combined.
        return partialArtifactBuilder(REVISION, title, FORMATTED_ID);
    }
}
