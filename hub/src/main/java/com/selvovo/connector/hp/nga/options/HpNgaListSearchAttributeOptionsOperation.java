/*
 * Base for search-attribute option lists. The result always starts with an Any option, and server
 * options follow only when the context's entity type is supported and every dependency field holds
 * a concrete value. Subclasses supply the collection URL, which is called with the field identity,
 * and may name unsupported artifact types. Items are fetched page by page with name and id
 * selected.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public abstract class HpNgaListSearchAttributeOptionsOperation extends ListFieldOptionsOperation {
    /**
     * Serves both as the first entry of every list and as the marker of a dependency that has no
     * concrete value.
     */
    public static final String ANY_OPTION = "Any";

    @Inject
    private RestClient client;

    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<ValueWithLabel> options = new ArrayList<>();
        // Any is added before the checks, so even an unsupported type or an unset dependency
        // yields a one-entry list.
        options.add(ValueWithLabel.create(ANY_OPTION));
        if (canGetOptions(field)) {
            HpNgaSearchAttributeOptionsVisitor visitor = new HpNgaSearchAttributeOptionsVisitor();
            String basePathWithFields = new HpNgaQueryUrlBuilder(getCollectionUrl(field.getIdentity())).select(
                    "name", "id").toUrl();
            HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(basePathWithFields);
            client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy, visitor);

            options.addAll(visitor.getOptions());
        }
        return options;
    }

    /**
     * Returns false at the first dependency that is unset or set to Any; a field with no
     * dependencies passes. Example: dependencies release=Any and sprint=S give false.
     */
    private boolean hasDependenciesWithConcreteValues(Field<?> field) {
        List<Field<?>> dependencies = field.dependencies();
        for (Field<?> dependentField : dependencies) {
            // Dependency values are assumed to be ValueWithLabel.
            ValueWithLabel dependentFieldAttribute = (ValueWithLabel) getContext().getAttribute(dependentField);
            if (dependentFieldAttribute == null) {
                return false;
            }
            if (ANY_OPTION.equals(dependentFieldAttribute.getId())) {
                return false;
            }
        }
        return true;
    }

    private boolean isFieldSupportedForArtifactType() {
        // Support is decided by the context's ENTITY attribute, compared against the subclass's id
        // set.
        ValueWithLabel type = getContext().getAttributeChecked(HpNgaFields.ENTITY);
        return !getUnsupportedArtifactTypes().contains(type.getId());
    }

    private boolean canGetOptions(Field<?> field) {
        // The type check runs first, so dependencies are only read for supported types.
        return isFieldSupportedForArtifactType() && hasDependenciesWithConcreteValues(field);
    }

    protected Set<String> getUnsupportedArtifactTypes() {
        // By default the set is empty and every artifact type is supported.
        return ImmutableSet.of();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

    protected abstract String getCollectionUrl(String reference);

    private static class HpNgaSearchAttributeOptionsVisitor extends PageVisitor<HpNgaEntityCollection> {
        private final List<ValueWithLabel> options = new ArrayList<>();

        @Override
        public void acceptResponse(HpNgaEntityCollection response) {
            for (HpNgaEntity option : response.getEntities()) {
                String id = option.getId();
                // Items without an id are skipped, and an item with no name is labelled by its id.
                if (id != null) {
                    options.add(ValueWithLabel.create(id, MoreObjects.firstNonNull(option.getName(), id)));
                }
            }
        }

        public List<ValueWithLabel> getOptions() {
            return options;
        }
    }
}
