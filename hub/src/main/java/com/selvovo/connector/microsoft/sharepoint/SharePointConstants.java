/*
 * Holds shared SharePoint property names as string constants; the private constructor keeps the
 * class from being instantiated.
 */
package com.selvovo.connector.microsoft.sharepoint;

public class SharePointConstants {

    public static final String ENTITY_TYPE_FULL_NAME = "ListItemEntityTypeFullName";

    public static final String MODIFIED = "Modified";

    public static final String METADATA_PROPERTY_NAME = "__metadata";

    private SharePointConstants() {
    }
}
