/*
 * Defines two field templates that SharePointFieldBuilders maps fields to: the handle ID and a
 * person ID based on the standard person-ID template.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;

public class SharePointFieldTemplates {

    public static final FieldTemplate<String> HANDLE_ID = FieldTemplate.newFieldTemplate("handleId", "Handle ID");

    public static final FieldTemplate<Long> PERSON_ID = FieldTemplate.newFieldTemplate(StandardFields.PERSON_ID, "Id",
            "ID");

}
