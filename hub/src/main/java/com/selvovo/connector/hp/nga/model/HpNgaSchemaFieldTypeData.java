/*
 * Maps a field's type data from JSON: whether the field holds several values, and which target
 * entities it may reference. Each target carries a logical name and a type, and either may be
 * absent.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaSchemaFieldTypeData {

    private List<HpNgaSchemaFieldTarget> targets;
    private boolean multiple;

    public boolean isMultiValue() {
        return multiple;
    }

    public List<HpNgaSchemaFieldTarget> getTargets() {
        // An absent targets array yields an empty immutable list rather than null, so callers can
        // iterate without a null check.
        return MoreObjects.firstNonNull(targets, ImmutableList.of());
    }

    public static class HpNgaSchemaFieldTarget {
        @SerializedName("logical_name")
        private String logicalName;
        private String type;

        @Nullable
        public String getLogicalName() {
            return logicalName;
        }

        @Nullable
        public String getType() {
            return type;
        }
    }

}
