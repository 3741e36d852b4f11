/*
 * Paging counters for a result page: the total record count and the last row on this page, each
 * possibly null.
 */
package com.selvovo.connector.leankit.model;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitPageMeta {
    
    @Nullable
    private Long totalRecords;
    @Nullable
    private Long endRow;
    
    @Nullable
    public Long getTotalRecords() {
        return this.totalRecords;
    }
    
    /**
     * The last row on the page.
     */
    @Nullable
    public Long getLastRowOnPage() {
        return this.endRow;
    }

}
