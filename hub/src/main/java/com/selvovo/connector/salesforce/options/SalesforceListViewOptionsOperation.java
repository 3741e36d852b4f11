/*
 * Lists the list views of the current object type, fetched page by page through the REST client
 * with the Salesforce pagination strategy. Each view becomes an option, in the order received.
 */
package com.selvovo.connector.salesforce.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.salesforce.model.SalesforceListViewResponse;
import com.selvovo.connector.salesforce.model.SalesforceView;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceListViewOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // doGetPaged is given the pagination strategy and getListViews as the way to pull the
        // views out of each response page.
        List<SalesforceView> listViewAttributes = client
                .doGetPaged("/sobjects/{#$type}/listviews", SalesforceListViewResponse.class,
                        getPaginationStrategy(),
                        SalesforceListViewResponse::getListViews);

        return ValueWithLabels.fromObjects(listViewAttributes);
    }


    private <T extends SalesforceListViewResponse> PaginationStrategy<T> getPaginationStrategy() {
        // A new strategy is created for each listing; the type parameter is inferred from the call
        // site.
        return new SalesforcePaginationStrategy<>();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.none();
    }
}
