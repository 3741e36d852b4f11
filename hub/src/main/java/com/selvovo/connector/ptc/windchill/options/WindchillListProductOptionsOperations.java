/*
 * Lists Windchill products as options for the project field by sending a Query for the product
 * type and turning each returned WindchillProductItem into a ValueWithLabel, sorted by label.
 */
package com.selvovo.connector.ptc.windchill.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillProductQueryResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillQueryRequest;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class WindchillListProductOptionsOperations extends ListFieldOptionsOperation {

    @Inject
    private SoapClient soapClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // Queries type "WCTYPE|wt.pdmlink.PDMLinkProduct" with criteria "name = *" and no
        // container, binding the reply as product items so each keeps its defaultCabinetRef extra
        // property.
        WindchillProductQueryResponse response = soapClient
                .createCall()
                .soapAction(WindchillQueryRequest.SOAP_ACTION)
                .execute(WindchillProductQueryResponse.class,
                        new WindchillQueryRequest("WCTYPE|wt.pdmlink.PDMLinkProduct", "name = *")).getBody();
        return ValueWithLabels.fromObjects(response.getWorkItems());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Sorted by the product name, which each item uses as its label.
        return OptionsOrdering.byLabel();
    }

}
