/*
 * Holds fixed limits, separators and sentinel values shared by the RequisitePro connector; it
 * cannot be instantiated.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.types.ValueWithLabel;

public final class RequisiteProConstants {
    /**
     * Represents the absence of an Artifact's view in ReqPro.
     */
    public static final ValueWithLabel NO_VIEW = ValueWithLabel.create("-1", "No view");

    /**
     * Key of a string field property whose value holds a field's list items joined by
     * LIST_ITEMS_SEPARATOR, a newline.
     */
    public static final FieldPropertyKey<String> LIST_ITEMS_PROPERTY = FieldPropertyKey.stringProperty("ListItems");
    public static final String LIST_ITEMS_SEPARATOR = "\n";
    public static final int TEXT_MAX_LENGTH = 4000;
    public static final int DESCRIPTION_MAX_LENGTH = 255;
    /**
     * RequisiteProPackageFields applies this as a byte limit in UTF-8, not as a character count.
     */
    public static final int NAME_MAX_LENGTH = 128;
    public static final int VERSION_LABEL_MAX_LENGTH = 50;
    public static final int MAX_BATCH_SIZE = 200;
    public static final char PACKAGE_SEPARATOR = '/';
    public static final String SYSTEM_PROPERTY_EXCLUDED_PROJECTS = "tasktop.reqpro.excludedprojects";
    /**
     * Splits the value of the system property above, as used in RequisiteProPredicates.excluded().
     */
    public static final char EXCLUDED_PROJECTS_SEPARATOR = '|';

    private RequisiteProConstants() {
    }
}
