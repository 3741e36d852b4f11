/*
 * Base for field option listers that fetch entities from a REST path chosen by a subclass and turn
 * each one into a value with a label. listOptions asks only for name and id and pages through the
 * results with HpNgaPaginationStrategy. It collects the entries in a visitor that keeps them in
 * arrival order. Subclasses supply getPath and may replace the default label ordering.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public abstract class HpNgaAbstractListFieldOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    protected RestClient client;
    @Inject
    protected RepositoryStateProvider provider;

    protected List<ValueWithLabel> listOptions(Field<?> field) {
        String queryUrlWithFields = new HpNgaQueryUrlBuilder(getPath(field)).select("name", "id").toUrl();
        HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(queryUrlWithFields);
        HpNgaOptionsVisitor visitor = new HpNgaOptionsVisitor();
        // Paging is driven by the strategy built from the same query URL, and each fetched page is
        // handed to the visitor, so options accumulate across pages.
        client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy, visitor);
        // The visitor's own list is returned, so reversing it for priority fields changes that
        // list in place.
        List<ValueWithLabel> options = visitor.getOptions();
        // priority options are shown in reverse of the order they are retrieved in
        if (ArtifactFields.PRIORITY.equals(field.getFieldTemplate())) {
            Collections.reverse(options);
        }
        return options;
    }

    protected abstract String getPath(Field<?> field);

    /**
     * The default orders by label; HpNgaListNodesOperation overrides it to keep the server's
     * order.
     */
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

    private static class HpNgaOptionsVisitor extends PageVisitor<HpNgaEntityCollection> {
        private final List<ValueWithLabel> options = new ArrayList<>();

        @Override
        public void acceptResponse(HpNgaEntityCollection response) {
            for (HpNgaEntity option : response.getEntities()) {
                String id = option.getId();
                if (id != null) {
                    // Entities without an id are skipped, and a missing name falls back to the id:
                    // an entity with id "5" and no name becomes value "5" with label "5".
                    options.add(ValueWithLabel.create(id, MoreObjects.firstNonNull(option.getName(), id)));
                }
            }
        }

        private List<ValueWithLabel> getOptions() {
            return options;
        }
    }

}
