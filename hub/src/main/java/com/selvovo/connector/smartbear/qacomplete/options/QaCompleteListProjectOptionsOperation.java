/*
 * Supplies the choices for the project field by reading every page of the QAComplete project list
 * and turning each project into a value with a label, sorted by label.
 */
package com.selvovo.connector.smartbear.qacomplete.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteProjectsResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteProject;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteListProjectOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        QaCompletePaginationStrategy<QaCompleteProjectsResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
                new QaCompleteUrl().forProjects());
        // This doGetPaged overload takes an extractor, so each page's results are pulled out and
        // the projects arrive as one flat list rather than as page responses.
        List<QaCompleteProject> projects = restClient.doGetPaged(paginationStrategy.getFirstPagePath(),
                QaCompleteProjectsResponse.class, paginationStrategy, QaCompleteProjectsResponse::getResults);

        return ValueWithLabels.fromObjects(projects);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Sorted by label here, unlike the generic field options, which keep the server's order.
        return OptionsOrdering.byLabel();
    }
}
