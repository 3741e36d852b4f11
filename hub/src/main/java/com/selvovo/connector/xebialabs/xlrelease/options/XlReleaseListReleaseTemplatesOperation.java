/*
 * Builds the options for the type field. A fixed "no template" entry comes first, followed by
 * every template fetched from the server page by page. Each template is mapped to a value and
 * label, and the templates are sorted by label.
 */
package com.selvovo.connector.xebialabs.xlrelease.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseTemplate;
import com.selvovo.connector.xebialabs.xlrelease.rest.XlReleasePaginationStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

/**
 * List operation for release templates
 */
public class XlReleaseListReleaseTemplatesOperation extends ListFieldOptionsOperation {

    /**
     * Value of NoTemplate option
     */
    public static final ValueWithLabel NO_TEMPLATE = ValueWithLabel.create("noTemplate", "Release - No Template");

    @Inject
    private RestClient client;

    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<ValueWithLabel> options = new ArrayList<>();
        // The stream below collects into this same list, so the fixed entry stays ahead of the
        // sorted templates; templates labelled "Beta" and "Alpha" give [Release - No Template,
        // Alpha, Beta].
        options.add(NO_TEMPLATE);

        return retrieveOptions().map(XlReleaseTemplate::toValueWithLabel).sorted(OptionsOrdering.byLabel())
            .collect(Collectors.toCollection(() -> options));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Turns off the framework's ordering so the order built in listOptions is kept; a label
        // sort would place the no-template entry among the templates.
        return OptionsOrdering.none();
    }

    private Stream<XlReleaseTemplate> retrieveOptions() {
        // The pagination strategy drives the paged requests. Each page arrives as an array of
        // templates, and all arrays are flattened into one stream.
        return client.doGetPaged("/templates?depth=0", XlReleaseTemplate[].class,
            new XlReleasePaginationStrategy<>()).stream().flatMap(Arrays::stream);
    }

}
