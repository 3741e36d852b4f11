/*
 * Lists the choices for a project field, depending on the type of the artifact in the current
 * context. For the Task type it fetches the server's project ids through HpPpmProjectsRetriever;
 * any other type gets only the single "None" option. The options are sorted by label.
 */
package com.selvovo.connector.hp.ppm.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmProjectOptionsOperation extends ListFieldOptionsOperation {

    /**
     * This one constant is the whole option list for every type that is not Task.
     */
    public static final ValueWithLabel NONE_OPTION_FOR_PROJECTLESS_TYPES = ValueWithLabel.create("None");

    @Inject
    private SoapClient soapClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);

        if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
            // A new retriever is built on each call, so each listing runs the full paged SOAP
            // search again.
            return new HpPpmProjectsRetriever(soapClient).retrieveProjects();
        } else {
            return ImmutableList.of(NONE_OPTION_FOR_PROJECTLESS_TYPES);
        }
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
