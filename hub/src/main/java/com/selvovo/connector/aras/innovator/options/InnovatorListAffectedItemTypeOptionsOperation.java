/*
 * Lists values for a read-only affected item type field through two REST lookups. The first finds
 * the id of the ItemType named Change Controlled Item, and the second fetches that ItemType
 * expanded with its Morphae relationships. The keyed name of the related item in each Morphae
 * entry becomes one option, and options are sorted by label. A missing ItemType or a missing id
 * yields an empty list.
 */
package com.selvovo.connector.aras.innovator.options;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorListAffectedItemTypeOptionsOperation extends ListFieldOptionsOperation {

    public static final Field<ValueWithLabel> AFFECTED_ITEM_TYPE_FIELD = Fields.newValueWithLabelField()
            .label("Affected Item Type").identity("affectedItemType").readOnly().create();

    @Inject
    private RestClient restClient;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        String changeControlledItemId = getChangeControlledItemId();
        // Without the id the second request cannot be formed, so an empty list is returned and no
        // query is made.
        if (changeControlledItemId == null) {
            return ImmutableList.of();
        }

        InnovatorItem changeControlledItem = restClient
                .createGet("/ItemType('{id}')?$expand=Morphae($select=related_id)", changeControlledItemId)
                .execute(InnovatorItem.class).getPayload();

        // Each option is built from the keyed name alone, and an entry that lacks that key maps to
        // null before create is called.
        return getPolyItemTypes(changeControlledItem).stream().map(ValueWithLabel::create).collect(Collectors.toList());
    }

    @Nullable
    private String getChangeControlledItemId() {
        InnovatorItem changeControlledItemTypeItem = restClient
                .createGet("/ItemType?$filter=name+eq+'Change+Controlled+Item'&$select=id").execute(InnovatorResponse.class)
                .getPayload().getFirstValue();
        if (changeControlledItemTypeItem == null) {
            return null;
        }
        // An empty id string is treated as absent, so getIdChecked is reached only when a
        // non-empty id exists.
        if (!Strings.isNullOrEmpty(changeControlledItemTypeItem.getAttributeAsString("id"))) {
            return changeControlledItemTypeItem.getIdChecked();
        }

        return null;
    }

    public List<String> getPolyItemTypes(@Nullable InnovatorItem item) {
        if (item == null) {
            return ImmutableList.of();
        }

        return getPolyItems(item).stream().map(l -> l.get("related_id@aras.keyed_name")).collect(Collectors.toList());
    }

    private List<Map<String, String>> getPolyItems(final InnovatorItem item) {
        // Returns an empty list when the item has no Morphae attribute. The cast is unchecked, so
        // a value of another shape fails only when its elements are used.
        Object polyItems = item.getAttributes().get("Morphae");
        return polyItems != null ? (List<Map<String, String>>) polyItems : ImmutableList.<Map<String, String>> of();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
