/*
 * Next-page cursor from a paged reply, holding an offset token, a relative path and a full URI.
 */
package com.selvovo.connector.asana.model;

public class AsanaNextPage {
    private String offset;
    private String path;
    private String uri;

    public String getOffset() {
        return offset;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

}
