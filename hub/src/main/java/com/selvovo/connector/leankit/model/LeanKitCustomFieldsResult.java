/*
 * Paged custom field definitions; getCustomFields substitutes an empty immutable list when the
 * list is absent, so callers can iterate over it directly.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitCustomFieldsResult extends LeanKitPagedResult {
    
    @Nullable
    private List<LeanKitCustomField> customFields;
    
    public List<LeanKitCustomField> getCustomFields() {
        return MoreObjects.firstNonNull(customFields, ImmutableList.of());
    }

}
