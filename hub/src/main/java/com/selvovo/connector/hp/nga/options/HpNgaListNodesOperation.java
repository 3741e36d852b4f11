/*
 * Lists the nodes of a named list as options. The list's logical name comes from the field's
 * option-list property, and the query asks for list_node entities whose list_root has that logical
 * name, ordered by index ascending.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.url.HpNgaOrderByDirection;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.Comparator;

public class HpNgaListNodesOperation extends HpNgaAbstractListFieldOptionsOperation {

    @Override
    protected String getPath(Field<?> field) {
        String node = field.getPropertyChecked(HpNgaFieldProperties.PROP_OPTION_LIST_NODE);
        String baseUrl = HpNgaUrlBuilder.buildEntityCollectionUrl("list_node");
        return new HpNgaQueryUrlBuilder(baseUrl).addNestedQuery("list_root", "logical_name", node).orderBy("index",
                HpNgaOrderByDirection.ASCENDING).toUrl();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Labels are not re-sorted, so the server's index order survives.
        return OptionsOrdering.none();
    }
}
