/*
 * Lists options for a reference field. The field's search-types property names the collection, the
 * selected fields come from getFieldsToRetrieve, and every page is fetched through the REST client
 * into a visitor. Subclasses change the collection URL, the selected fields, the ordering, or
 * whether the base entity type is accepted.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Lists references, generically handling the retrieval of the result set.
 * 
 */
public class HpNgaListReferencesOperation extends ListFieldOptionsOperation {

    /**
     * Injected client used by listOptions; it is protected so subclasses share it.
     */
    @Inject
    protected RestClient client;

    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // The search-types property is passed to getCollectionUrl, which some subclasses ignore.
        String reference = field.getPropertyChecked(HpNgaFieldProperties.PROP_OPTION_SEARCH_TYPES);
        HpNgaReferenceVisitor visitor = createReferenceVisitor(field);
        String requestUrlWithFields = new HpNgaQueryUrlBuilder(getCollectionUrl(reference)).select(
                getFieldsToRetrieve()).toUrl();
        // The strategy is built from the full URL with its field selection, and its path is the
        // one handed to the client, so paging runs over that same query.
        HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(requestUrlWithFields);
        client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy, visitor);

        // The visitor is filled while doGetPaged runs, so its options are only complete after that
        // call.
        return visitor.getOptions();
    }

    protected List<String> getFieldsToRetrieve() {
        return ImmutableList.of("name", "id");
    }

    protected HpNgaReferenceVisitor createReferenceVisitor(Field<?> field) {
        return new HpNgaListReferencesVisitor(getEntityTypeIds(field));
    }

    /**
     * The set holds the field's entity property plus, when enabled, the base entity type;
     * ImmutableSet drops the second entry when both ids are equal.
     */
    private Set<String> getEntityTypeIds(Field<?> field) {
        ImmutableSet.Builder<String> builder = ImmutableSet.<String> builder()
                .add(field.getPropertyChecked(HpNgaFieldProperties.PROP_OPTION_ENTITY));
        if (shouldGetOptionsForBaseEntityType()) {
            builder.add(getBaseEntityTypeId());
        }
        return builder.build();
    }

    private String getBaseEntityTypeId() {
        // The base entity comes from the context artifact's type, not from the field.
        ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);
        return type.getProperty("prop.option.base-entity");
    }

    protected boolean shouldGetOptionsForBaseEntityType() {
        return false;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

    protected String getCollectionUrl(String reference) {
        return HpNgaUrlBuilder.buildEntityCollectionUrl(reference);
    }

    private static class HpNgaListReferencesVisitor extends HpNgaReferenceVisitor {
        private final Set<String> entityTypeIds;

        public HpNgaListReferencesVisitor(Set<String> entityTypeIds) {
            this.entityTypeIds = entityTypeIds;
        }

        @Override
        public void acceptResponse(HpNgaEntityCollection response) {
            for (HpNgaEntity option : response.getEntities()) {
                String id = option.getId();
                // Items without an id are skipped, and an item with no name is labelled by its id.
                if (id != null && isEntityOption(option)) {
                    options.add(ValueWithLabel.create(id, MoreObjects.firstNonNull(option.getName(), id)));
                }
            }
        }

        private boolean isEntityOption(HpNgaEntity option) {
            // An item with no entity value is accepted; otherwise its entity must be one of the
            // allowed type ids.
            return option.getEntity() == null || entityTypeIds.contains(option.getEntity());
        }
    }
}
