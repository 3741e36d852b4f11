/*
 * Names the feature and idea artifact types and tests an entity against them. Each constant
 * becomes a labeled value whose id is its lowercased label, and the static checks compare that
 * value with the entity's TYPE attribute.
 */
package com.selvovo.connector.aha.model;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public enum AhaTypes implements ValueWithLabels.ToValueWithLabel {
    FEATURE("Feature"), IDEA("Idea");

    private final String label;

    private AhaTypes(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public @NonNull ValueWithLabel toValueWithLabel() {
        // For FEATURE this gives id feature and label Feature.
        return ValueWithLabel.create(this.getLabel().toLowerCase(), this.getLabel());
    }

    public static boolean isFeature(Entity entity) {
        return FEATURE.toValueWithLabel().equals(getType(entity));
    }

    public static boolean isIdea(Entity entity) {
        return IDEA.toValueWithLabel().equals(getType(entity));
    }

    public static String getTypeFieldIdentity(Entity entity) {
        // Returns the id of the entity's type; for an idea entity this is idea.
        return getType(entity).getId();
    }

    private static ValueWithLabel getType(Entity entity) {
        return entity.getAttributeChecked(ArtifactFields.TYPE);
    }
}
