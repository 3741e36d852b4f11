package com.selvovo.services.rest.model;

import java.util.List;

/**
 * A single page of association pairs; offset plus the size of pairs gives the offset of the next
 * page, capped at total.
 */
public class RestArtifactAssociationPairPage {

    private final int total;

    private final int offset;

    private final List<RestArtifactAssociationPair> pairs;

    /**
     * @return The overall total number of results in this search, without paging.
     */
    public int getTotal() {
        return total;
    }

    /**
     * @return The offset within the total results at which these pairs start.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @return The pairs of this page
     */
    public List<RestArtifactAssociationPair> getPairs() {
        return pairs;
    }

    /**
     * The list is kept without a copy, unlike the immutable lists built in other model classes.
     */
    public RestArtifactAssociationPairPage(int total, int offset, List<RestArtifactAssociationPair> pairs) {
        super();
        this.total = total;
        this.offset = offset;
        this.pairs = pairs;
    }

}
