/*
 * Claims request fields whose component type code equals a fixed code and declares them as boolean
 * fields. Read-only, required, identity and label are added afterwards by HpPpmFieldConverter.
 */
package com.selvovo.connector.hp.ppm.convert.fields;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;

import java.util.Objects;

public class HpPpmBooleanFieldConverter extends HpPpmFieldConverter {

    private static final String RADIO_BUTTONS_FIELD_CODE = "3";

    @Override
    protected boolean canConvert(RequestField field, RepositoryState repositoryState) {
        // Objects.equals makes a null component type code give false instead of throwing.
        return Objects.equals(field.getComponentTypeCode(), RADIO_BUTTONS_FIELD_CODE);
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState) {
        return Fields.newBooleanField();
    }

}
