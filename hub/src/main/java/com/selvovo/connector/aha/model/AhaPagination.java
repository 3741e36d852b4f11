package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

/**
 * Paging info of a list response; pages are numbered from 1.
 */
public class AhaPagination {

    /**
     * Each count stays 0 when its key is absent, so a response without paging info reads as zero
     * pages, not one.
     */
    @SerializedName("total_records")
    private int totalRecords;

    @SerializedName("total_pages")
    private int totalPages;

    @SerializedName("current_page")
    private int currentPage;

    public int getTotalRecords() {
        return this.totalRecords;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }
}
