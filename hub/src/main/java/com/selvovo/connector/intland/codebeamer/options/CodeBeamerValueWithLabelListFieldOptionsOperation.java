package com.selvovo.connector.intland.codebeamer.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerListOptionsExtractor;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerSchemaResponse;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the choices for a single-valued ValueWithLabel field that is not the project or type
 * field; the binder attaches it to those fields. It works like the multi-value operation: the
 * field's schema is fetched through CodeBeamerOptionsSchemaRetriever using the field identity, but
 * the extractor is asked for single-select options. The options are then ordered by label.
 */
class CodeBeamerValueWithLabelListFieldOptionsOperation extends ListFieldOptionsOperation {
    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    /**
     * The shared, stateless retriever keeps the endpoint path the same as in the multi-value
     * operation.
     */
    private final CodeBeamerOptionsSchemaRetriever schemaRetriever = new CodeBeamerOptionsSchemaRetriever();

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return getOptionsFromSchemaResponse(field);
    }

    private List<ValueWithLabel> getOptionsFromSchemaResponse(Field<?> field) {
        RestClient v1Client = restClient.getRestClient();
        CodeBeamerSchemaResponse schemaResponse = schemaRetriever.getSchemaResponse(v1Client, field.getIdentity());
        // This is the only call that differs from the multi-value operation: it builds
        // single-select rather than multi-select options from the same schema response.
        return new CodeBeamerListOptionsExtractor(v1Client).createSingleSelectOptionsFromSchemaResponse(schemaResponse);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
