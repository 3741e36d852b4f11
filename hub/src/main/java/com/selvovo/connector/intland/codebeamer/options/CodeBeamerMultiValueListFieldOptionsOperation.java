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
 * Lists the choices for a multi-valued ValueWithLabel field; the binder attaches it to such
 * fields. It fetches the field's schema from the v1 tracker field endpoint using the field
 * identity, has CodeBeamerListOptionsExtractor build multi-select options from that schema, and
 * orders them by label.
 */
class CodeBeamerMultiValueListFieldOptionsOperation extends ListFieldOptionsOperation {
    /**
     * The retriever keeps no state, so one instance per operation can serve every call.
     */
    private final CodeBeamerOptionsSchemaRetriever schemaRetriever = new CodeBeamerOptionsSchemaRetriever();

    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return getOptionsFromSchemaResponse(field);
    }

    private List<ValueWithLabel> getOptionsFromSchemaResponse(Field<?> field) {
        RestClient v1Client = restClient.getRestClient();
        // One v1 client instance serves both the schema GET and the extractor, so every request in
        // one listOptions call goes through the same client.
        CodeBeamerSchemaResponse schemaResponse = schemaRetriever.getSchemaResponse(v1Client, field.getIdentity());
        // A new extractor is built on each call around the same client; none is kept between
        // calls.
        return new CodeBeamerListOptionsExtractor(v1Client).createMultiSelectOptionsFromSchemaResponse(schemaResponse);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
