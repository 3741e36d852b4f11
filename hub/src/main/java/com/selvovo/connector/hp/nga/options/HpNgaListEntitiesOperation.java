/*
 * Lists supported entity types as options, taken from the HpNgaSupportedEntityType enum rather
 * than fetched from the server, and sorted by label. Types whose base type is "requirement" are
 * dropped when the repository state says requirements are unsupported.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.Predicate;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

public class HpNgaListEntitiesOperation extends ListFieldOptionsOperation {
    @Inject
    private RepositoryStateProvider provider;

    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return Stream.of(HpNgaEntityType.HpNgaSupportedEntityType.values()).filter(getSupportedEntityFilter())
                .map(HpNgaEntityType.HpNgaSupportedEntityType::toValueWithLabel).collect(Collectors.toList());
    }

    private Predicate<? super HpNgaEntityType.HpNgaSupportedEntityType> getSupportedEntityFilter() {
        // The check runs on each call against the injected provider's state; when requirements are
        // supported, the filter keeps every type.
        return HpNgaRepositoryStateRetriever.areRequirementsSupported(provider) ? type -> true
                : type -> !type.getBaseType().equals("requirement");
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
