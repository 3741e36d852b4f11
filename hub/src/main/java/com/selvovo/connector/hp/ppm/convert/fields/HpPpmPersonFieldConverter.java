package com.selvovo.connector.hp.ppm.convert.fields;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;

/**
 * Matches auto-complete list fields validated as SQL users; this sits after the single-select
 * converter, so it applies only to fields that one rejects.
 */
public class HpPpmPersonFieldConverter extends HpPpmFieldConverter {

    private static final String USER_LIST_FIELD_CODE = "4";

    private static final String USER_CODE = "SQL_USER";

    @Override
    protected boolean canConvert(RequestField field, RepositoryState repositoryState) {
        return field.getComponentTypeCode().equals(USER_LIST_FIELD_CODE) && field.getValidationTypeCode().equals(USER_CODE);
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState) {
        DefaultFieldBuilder<PersonHandle> personHandleBuilder = Fields.<PersonHandle> newPersonHandleField();
        //WARNING: in order to field to be editable, we cannot mark the field as read-only
        //field builder will mark the field as read-only automatically if necessary
        return personHandleBuilder;
    }

}
