package com.selvovo.connector.atlassian.jiraalign.model;

/**
 * One JSON Patch operation of an item update: replaces the value at the path of one field.
 */
public class JiraAlignUpdateComponent {

    /**
     * There is no setter, so every component is a replace.
     */
    private String op = "replace";

    private String path;

    private Object value;

    public String getOp() {
        return op;
    }

    public String getPath() {
        return path;
    }

    /**
     * Takes the API name of the field; the patch path is that name under the root.
     */
    public void setPath(String apiName) {
        // For example, the API name "state" gives the path "/state".
        this.path = "/" + apiName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
