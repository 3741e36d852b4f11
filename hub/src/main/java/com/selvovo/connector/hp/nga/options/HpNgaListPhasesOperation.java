/*
 * Lists phase options for the artifact in context by querying the phase collection, limited to the
 * artifact's own entity type and, where it differs, its base entity type. The phase
 * search-attribute operation reuses the same static URL builder. Options are ordered by id rather
 * than by label.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lists phases, bounding the search using entity attributes.
 * 
 */
public class HpNgaListPhasesOperation extends HpNgaListReferencesOperation {

    @Override
    protected String getCollectionUrl(String reference) {
        return buildListPhasesUrl(getContext());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byId();
    }

    @Override
    protected boolean shouldGetOptionsForBaseEntityType() {
        // Makes the inherited visitor also accept phases whose entity is the base entity type, not
        // only the field's own entity.
        return true;
    }

    /**
     * Example: a type with id X whose base-entity property is Y yields an in-query on entity with
     * [X, Y], while a type whose base is itself yields only [X], so the id is never sent twice.
     */
    public static String buildListPhasesUrl(Entity attributes) {
        ValueWithLabel entityType = attributes.getAttributeChecked(ArtifactFields.TYPE);
        String baseEntityTypeId = entityType.getProperty("prop.option.base-entity");
        List<String> ids = new ArrayList<>();
        ids.add(entityType.getId());
        if (!entityType.getId().equals(baseEntityTypeId)) {
            ids.add(baseEntityTypeId);
        }
        String baseUrl = HpNgaUrlBuilder.buildEntityCollectionUrl("phase");
        return new HpNgaQueryUrlBuilder(baseUrl).addQueryIn("entity", ids).toUrl();
    }
}
