/*
 * Factory of OptionsStrategy instances that list field options from a collection through a
 * schema-type-aware schema service, with options always included. The base strategy asks the
 * service for a field's options using the collection, schema type and optional joint id. The
 * filtered variant keeps only options that pass a predicate and sorts them with a comparator. The
 * public factories choose between all options, exact label matches and case-insensitive substring
 * matches on labels.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.internal.services.rest.SchemaType;
import com.selvovo.internal.services.rest.SchemaTypeAwareSchemaService;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CollectionOptionsStrategy {
    /**
     * Exposes whatever options the service returns for the field, unchanged.
     */
    static class BaseOptionsStrategy extends OptionsStrategy {
        private final SchemaTypeAwareSchemaService artifactService;
        private final RepositoryCollection collection;
        private final SchemaType schemaType;
        private final Optional<String> jointId;

        BaseOptionsStrategy(SchemaTypeAwareSchemaService artifactService, RepositoryCollection collection,
                SchemaType schemaType, Optional<String> jointId) {
            super();
            this.artifactService = Preconditions.checkNotNull(artifactService);
            this.collection = Preconditions.checkNotNull(collection);
            this.schemaType = Preconditions.checkNotNull(schemaType);
            this.jointId = Preconditions.checkNotNull(jointId);
        }

        @Override
        public boolean includeOptions() {
            return true;
        }

        @Override
        public Options listOptions(Field<?> field) {
            return artifactService.listOptions(collection,
                    schemaType,
                    field,
                    jointId);
        }

    }

    static class FilteredOptionsStrategy extends BaseOptionsStrategy {

        private final Predicate<ValueWithLabel> shouldIncludeOption;
        private final Comparator<ValueWithLabel> optionSortingComparator;

        FilteredOptionsStrategy(SchemaTypeAwareSchemaService artifactService, RepositoryCollection collection,
                SchemaType schemaType, Optional<String> jointId,
                Predicate<ValueWithLabel> shouldIncludeOption, Comparator<ValueWithLabel> optionSortingComparator) {
            super(artifactService, collection, schemaType, jointId);
            this.shouldIncludeOption = Preconditions.checkNotNull(shouldIncludeOption);
            this.optionSortingComparator = Preconditions.checkNotNull(optionSortingComparator);
        }

        @Override
        public Options listOptions(Field<?> field) {
            // The raw List cast lets the stream over the service's Options be collected as
            // ValueWithLabel elements; the filter runs before the sort, and Options.create
            // rebuilds the result from the kept list.
            List<ValueWithLabel> filteredOptions = (List) super.listOptions(field).stream()
                    .filter(shouldIncludeOption)
                    .sorted(optionSortingComparator)
                    .collect(Collectors.toList());
            return Options.create(filteredOptions);
        }

    }

    public static OptionsStrategy allOptions(RepositoryCollection collection,
            SchemaTypeAwareSchemaService artifactService, SchemaType schemaType, Optional<String> jointId) {
        return new BaseOptionsStrategy(artifactService, collection, schemaType, jointId);
    }

    /**
     * Keeps an option only when its label equals one of the given labels exactly, case included,
     * so an empty label list yields no options.
     */
    public static OptionsStrategy matchingStrictlyOnLabels(RepositoryCollection collection,
            SchemaTypeAwareSchemaService artifactService, SchemaType schemaType, Optional<String> jointId,
            List<String> optionLabels) {
        Preconditions.checkNotNull(collection);
        Preconditions.checkNotNull(artifactService);
        Preconditions.checkNotNull(optionLabels);
        return new FilteredOptionsStrategy(artifactService, collection, schemaType, jointId,
                option -> optionLabels.stream().anyMatch(option.getLabel()::equals),
                (o1, o2) -> 0);
    }

    public static OptionsStrategy matchingOnLabel(RepositoryCollection collection,
            SchemaTypeAwareSchemaService artifactService, SchemaType schemaType, Optional<String> jointId,
            String optionFilter) {
        Preconditions.checkNotNull(collection);
        Preconditions.checkNotNull(artifactService);
        // A null or empty filter is rejected with IllegalArgumentException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(optionFilter), "Provided filter must contain text");
        // Both the filter and each label are lowered with the default locale, so "Ab" matches
        // labels such as "cAB" or "label ab"; matches are then ordered by a
        // ValueWithLabelFilterComparator built from the lowered filter.
        final String filter = Preconditions.checkNotNull(optionFilter).toLowerCase(Locale.getDefault());
        return new FilteredOptionsStrategy(artifactService, collection, schemaType, jointId,
                option -> option.getLabel().toLowerCase(Locale.getDefault()).contains(filter),
                ValueWithLabelFilterComparator.create(filter));
    }

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static factories.
     */
    private CollectionOptionsStrategy() {
        super();
    }
}
