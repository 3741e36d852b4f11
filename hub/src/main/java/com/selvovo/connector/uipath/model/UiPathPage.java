/*
 * Paging block of a list response: total item count, current page number, page count, page size,
 * number returned and whether another page follows. The getters rename the raw fields, such as
 * total becoming getTotalItems.
 */
package com.selvovo.connector.uipath.model;

public class UiPathPage {
    private int total;
    private int page;
    private int pages;
    private int pageSize;
    private int returned;
    private boolean nextPage;

    public int getTotalItems() {
        return total;
    }

    public int getPageNumber() {
        return page;
    }

    public int getTotalPages() {
        return pages;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getReturned() {
        return returned;
    }

    public boolean hasNextPage() {
        return nextPage;
    }
}
