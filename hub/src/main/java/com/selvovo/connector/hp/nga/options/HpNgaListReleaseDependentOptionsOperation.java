/*
 * Lists options of a collection limited to the release of the artifact in context, reusing the
 * paging and visitor of HpNgaListReferencesOperation. The sprint search-attribute operation also
 * uses buildListOptionsUrl.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds options of an entity collection filtered by the current release.
 */
public class HpNgaListReleaseDependentOptionsOperation extends HpNgaListReferencesOperation {

    /**
     * @return empty list if current entity has no "release" property, otherwise list options from backend
     */
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        ValueWithLabel release = getContext().getAttribute(HpNgaFieldTemplates.RELEASE);
        // Returning before the request also means buildListOptionsUrl is never reached without a
        // release.
        if (release == null) {
            return new ArrayList<ValueWithLabel>();
        }
        return super.listOptions(field);
    }

    @Override
    protected String getCollectionUrl(String reference) {
        return buildListOptionsUrl(getContext(), reference);
    }

    /**
     * Example: reference sprint with release id R gives the sprint collection URL plus a nested
     * release query on R.
     */
    public static String buildListOptionsUrl(Entity attributes, String reference) {
        String baseUrl = HpNgaUrlBuilder.buildEntityCollectionUrl(reference);
        return new HpNgaQueryUrlBuilder(baseUrl).addNestedQuery("release",
                attributes.<ValueWithLabel> getAttributeChecked(HpNgaFieldTemplates.RELEASE).getId()).toUrl();
    }

}
