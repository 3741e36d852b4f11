/*
 * Finds releases in XL Release for a search definition. It issues three paged POST queries to
 * /releases/search, one per filter: planned, active and inactive. Each page's releases are kept
 * only if their type matches the definition's TYPE attribute, then converted to artifacts and
 * handed to the visitor. The client, conversions and workingCopySupplier come from
 * XlReleaseAbstractSearchOperation.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchFullArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.convert.XlReleaseReleaseConverter;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseRelease;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseSearchReleaseFilter;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListReleaseTemplatesOperation;
import com.selvovo.connector.xebialabs.xlrelease.rest.XlReleasePaginationStrategy;

import java.util.Arrays;

/**
 * Find release using search criteria
 */
public class XlReleaseSearchReleaseOperation extends XlReleaseAbstractSearchOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition,
            SearchFullArtifactOperation.FullArtifactSearchResultVisitor visitor) {
        // The queries run one after another in this order, so the visitor receives planned
        // releases first, then active, then inactive.
        search(XlReleaseSearchReleaseFilter.forPlannedReleases(), searchDefinition, visitor);
        search(XlReleaseSearchReleaseFilter.forActiveReleases(), searchDefinition, visitor);
        search(XlReleaseSearchReleaseFilter.forInactiveReleases(), searchDefinition, visitor);
    }

    private void search(XlReleaseSearchReleaseFilter filter, SearchDefinition searchDefinition,
            SearchFullArtifactOperation.FullArtifactSearchResultVisitor visitor) {
         // Paging starts at page 0 with {#defaultPageSize} as the page size. The pagination
         // strategy passed here decides how later pages are requested, and each page's array
         // reaches acceptResponse.
         client.doPostPaged("/releases/search?page=0&resultsPerPage={#defaultPageSize}", XlReleaseRelease[].class,
                filter, new XlReleasePaginationStrategy<>(), new PageVisitor<XlReleaseRelease[]>() {
                    @Override
                    public void acceptResponse(XlReleaseRelease[] response) {
                        Arrays.asList(response).stream()
                        .filter(release -> hasCorrectType(release, searchDefinition))
                        .forEach(release -> XlReleaseSearchReleaseOperation.this.accept(release, visitor));
                    }
        });
    }

    /**
     * The TYPE attribute is read again for every release on every page.
     */
    private boolean hasCorrectType(XlReleaseRelease release, SearchDefinition searchDefinition) {
        final ValueWithLabel expectedType = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
        // A release is kept when it has no type and the expected value is NO_TEMPLATE, or when the
        // expected id equals the release's type. A release with a null type and any other expected
        // value fails both tests, because equals(null) is false.
        return isExpectedNoTemplate(release, expectedType) || expectedType.getId().equals(release.getType());
    }

    private boolean isExpectedNoTemplate(XlReleaseRelease release, final ValueWithLabel expectedType) {
        return release.getType() == null && expectedType.equals(XlReleaseListReleaseTemplatesOperation.NO_TEMPLATE);
    }

    private void accept(XlReleaseRelease release, SearchFullArtifactOperation.FullArtifactSearchResultVisitor visitor) {
        visitor.accept(convert(release));
    }

    /**
     * Builds the artifact with XlReleaseReleaseConverter, using the working copy supplied for this
     * release and the shared conversions.
     */
    private Artifact convert(XlReleaseRelease release) {
        return new XlReleaseReleaseConverter(release)
            .convert(workingCopySupplier(release), conversions)
            .toArtifact();
    }
}
