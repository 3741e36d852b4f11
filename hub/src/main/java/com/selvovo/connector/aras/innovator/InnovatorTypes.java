/*
 * Enumerates the item types the connector treats specially, each wrapping its name in a
 * ValueWithLabel, and offers one static test per type that compares a raw type string with that
 * value's id. The capability class compares whole values instead, to single out affected items.
 */
package com.selvovo.connector.aras.innovator;

import com.selvovo.artifacts.types.ValueWithLabel;

import org.eclipse.jdt.annotation.Nullable;

public enum InnovatorTypes {

    AFFECTED_ITEM("Affected Item"), ECR("ECR"), PART("Part"), PR("PR"), EXPRESS_ECO("Express ECO"), SIMPLE_ECO(
            "Simple ECO"), EXPRESS_EDR("Express EDR");

    /**
     * Set once in the constructor from the constant's name string.
     */
    private ValueWithLabel type;

    private InnovatorTypes(String type) {
        this.type = ValueWithLabel.create(type);
    }

    public ValueWithLabel getType() {
        return type;
    }

    /**
     * Calling equals on the constant's id means a null argument gives false rather than an
     * exception.
     */
    public static boolean isAffectedItem(@Nullable String typeString) {
        return AFFECTED_ITEM.getType().getId().equals(typeString);
    }

    public static boolean isPart(@Nullable String typeString) {
        return PART.getType().getId().equals(typeString);
    }

    public static boolean isPR(@Nullable String typeString) {
        return PR.getType().getId().equals(typeString);
    }

    public static boolean isECR(@Nullable String typeString) {
        return ECR.getType().getId().equals(typeString);
    }

    public static boolean isExpressECO(@Nullable String typeString) {
        return EXPRESS_ECO.getType().getId().equals(typeString);
    }

    public static boolean isSimpleECO(@Nullable String typeString) {
        return SIMPLE_ECO.getType().getId().equals(typeString);
    }

    public static boolean isExpressEDR(@Nullable String typeString) {
        return EXPRESS_EDR.getType().getId().equals(typeString);
    }
}
