/*
 * Lists the allowed options of a Windchill field by asking the DescribeTypes SOAP service about
 * the field's type and pairing the returned values with their short labels.
 * retrieveFieldDescription reads the type id from the field, makes the call and picks the
 * description whose name equals the field's identity; listOptions turns that description into
 * options kept in server order.
 */
package com.selvovo.connector.ptc.windchill.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.convert.fields.WindchillFieldConverter;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDescribeTypesRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDescribeTypesResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class WindchillListFieldOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private SoapClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        WindchillFieldDescription fieldDescription = retrieveFieldDescription(field);
        List<String> values = fieldDescription.getValues();
        List<String> labels = fieldDescription.getShortLabels();
        // Values and labels pair up by index, so values ["A","B"] with labels ["Alpha","Beta"]
        // give A/Alpha and B/Beta; a length mismatch throws IllegalStateException instead.
        Preconditions.checkState(values.size() == labels.size(), "Expected values and labels to be the same size");
        List<ValueWithLabel> options = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            options.add(ValueWithLabel.create(values.get(i), labels.get(i)));
        }
        return options;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No ordering, so options stay in the order the description lists them.
        return OptionsOrdering.none();
    }

    private WindchillFieldDescription retrieveFieldDescription(Field<?> field) {
        // Reads the type id stored on the field under the converter's option key.
        String typeId = field.getPropertyChecked(WindchillFieldConverter.OPTION_TYPE_ID);
        WindchillDescribeTypesResponse response = client
                .createCall()
                .soapAction("urn:ie-soap:com.ptc.windchill.ws!DescribeTypes")
                .execute(WindchillDescribeTypesResponse.class,
                        new WindchillDescribeTypesRequest(Collections.singletonList(typeId))).getBody();

        // Only one type id is sent, so anything other than one properties entry is treated as an
        // error.
        Preconditions.checkState(response.getPropertiesList().size() == 1,
                "Expected exactly one result when retrieving field descriptions for type id %s", typeId);
        // Matches on the field's identity, not its label; the label only appears in the failure
        // message.
        Optional<WindchillFieldDescription> fieldDescriptionOptional = response.getPropertiesList().get(0)
                .getProperties().stream().filter(p -> field.getIdentity().equals(p.getName())).findFirst();

        Preconditions.checkState(fieldDescriptionOptional.isPresent(),
                "Did not find field %s from retrieved field metadata for type %s", field.getLabel(), typeId);
        return fieldDescriptionOptional.get();
    }
}
