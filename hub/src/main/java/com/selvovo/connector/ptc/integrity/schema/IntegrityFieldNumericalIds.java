package com.selvovo.connector.ptc.integrity.schema;

/**
 * Holds numerical ids from the Integrity data model.
 */
public class IntegrityFieldNumericalIds {

    /**
     * Negative ids are used as field identities; changing them changes the identities of the
     * project and type fields.
     */
    public static final Integer TYPE_FIELD_ID = -11;
    public static final Integer PROJECT_FIELD_ID = -8;
    public static final Integer DOCUMENT_ID_FIELD_ID = -24;

    private IntegrityFieldNumericalIds() {
    }
}
