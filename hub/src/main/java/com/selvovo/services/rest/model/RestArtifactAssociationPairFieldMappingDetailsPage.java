package com.selvovo.services.rest.model;

import java.util.List;

/**
 * A single page of field mapping details, with the total and offset needed to ask for the next
 * page.
 */
public class RestArtifactAssociationPairFieldMappingDetailsPage {

    private final int total;

    private final int offset;

    private final List<RestArtifactAssociationPairFieldMappingDetails> details;

    /**
     * @return The overall total number of results in this search, without paging.
     */
    public int getTotal() {
        return total;
    }

    /**
     * @return The offset within the total results at which these details start.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @return The details of this page
     */
    public List<RestArtifactAssociationPairFieldMappingDetails> getDetails() {
        return details;
    }

    /**
     * The list is kept as passed in, without a copy, so later changes made by the caller will show
     * through getDetails.
     */
    public RestArtifactAssociationPairFieldMappingDetailsPage(int total, int offset,
            List<RestArtifactAssociationPairFieldMappingDetails> details) {
        super();
        this.total = total;
        this.offset = offset;
        this.details = details;
    }

}
