package com.selvovo.connector.bmc.remedy;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

/**
 * A collection of helper methods that determine which fields are processed when converting field values to
 * artifact attributes.
 */
public class RemedyArtifactConversionHelper {

    private RemedyArtifactConversionHelper() {
    }

    /**
     * Determines based on the state of the field whether or not it should be converted.
     * 
     * @param field
     *            the field to be checked.
     * @return true if the field is not synthetic, or is the customer, revision or formatted id field.
     */
    public static boolean shouldConvert(Field<?> field) {
        // Synthetic fields are normally skipped, but customer, revision and formatted id are
        // converted anyway; adding an exception here means editing this chain.
        return isNotSynthetic(field) || isWorkOrderCustomerField(field) || isRevisionField(field)
                || isFormattedIdField(field);
    }

    public static boolean isNotSynthetic(Field<?> field) {
        return !RemedyFieldProperties.isSynthetic(field);
    }

    /**
     * Checks whether the field is the customer field.
     * 
     * @param field
     *            the field to be checked.
     * @return true if the field is the customer field.
     */
    public static boolean isWorkOrderCustomerField(Field<?> field) {
        return RemedyArtifactFields.CUSTOMER.equals(field);
    }

    /**
     * Checks whether the field is the task parent field.
     * 
     * @param field
     *            the field to be checked.
     * @return true if the field is the task parent field.
     */
    public static boolean isTaskParentLinkField(Field<?> field) {
        return RemedyArtifactFields.TASK_PARENT.equals(field);
    }

    /**
     * Checks whether the field is based on the revision field template.
     * 
     * @param field
     *            the field to be checked.
     * @return true if the field's template is the revision field.
     */
    private static boolean isRevisionField(Field<?> field) {
        // Compares the field's template rather than the field itself, so any field built from the
        // revision template matches.
        return ArtifactFields.REVISION.equals(field.getFieldTemplate());
    }

    /**
     * Same template test as for revision, applied to the formatted id template.
     */
    private static boolean isFormattedIdField(Field<?> field) {
        return ArtifactFields.FORMATTED_ID.equals(field.getFieldTemplate());
    }

}
