/*
 * Holds the ids of a class's title and description attributes, which the text converters use to
 * map those attributes onto the summary and description fields.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.base.MoreObjects;

public class SdrmSpecialTextFieldIds {
    private final long titleId;
    private final long descriptionId;

    /**
     * Note the argument order: the description id comes first, then the title id.
     */
    public SdrmSpecialTextFieldIds(long descriptionId, long titleId) {
        this.titleId = titleId;
        this.descriptionId = descriptionId;
    }

    long getTitleId() {
        return titleId;
    }

    long getDescriptionId() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("descriptionId", descriptionId).add("titleId", titleId).toString();
    }
}
