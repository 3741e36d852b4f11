/*
 * Holds field templates and static helpers for SQL artifacts. ID is a Long template, and severity
 * and status are string templates tied to the standard fields. copyScopeValues carries the
 * catalog, schema and table attributes from one entity to another. getIdFieldChecked looks up the
 * ID field in a schema and throws ConnectorException, naming the table, when the field is absent.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

import java.text.MessageFormat;
import java.util.Locale;

public class SqlFields {

    public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("id", "ID");
    public static final FieldTemplate<String> SEVERITY = FieldTemplate.newFieldTemplate(StandardFields.SEVERITY,
            "severity", "Severity");
    public static final FieldTemplate<String> STATUS = FieldTemplate.newFieldTemplate(StandardFields.STATUS, "status",
            "Status");

    /**
     * Copies catalog, schema and table in that order. Each value is read with getAttributeChecked
     * and written to the target unchanged.
     */
    public static void copyScopeValues(MutableEntity target, Entity source) {
        copyValue(target, source, SqlFieldTemplates.CATALOG);
        copyValue(target, source, SqlFieldTemplates.SCHEMA);
        copyValue(target, source, SqlFieldTemplates.TABLE);
    }

    /**
     * The lookup goes through the ID template, so it succeeds only when the schema has a field
     * mapped to it.
     */
    public static Field<?> getIdFieldChecked(String qualifiedTableName, Schema schema) {
        Field<Long> field = schema.getField(ID);
        if (field == null) {
            // Locale.ENGLISH keeps the upper-casing independent of the default locale; under a
            // Turkish locale, "id" would become "İD". With table X the message reads: A numeric
            // column named "ID" with scale 0 must be present in table X.
            throw new ConnectorException(MessageFormat.format(
                    "A numeric column named \"{0}\" with scale 0 must be present in table {1}.",
                    SqlSchema.COLUMN_NAME_ID.toUpperCase(Locale.ENGLISH), qualifiedTableName));
        }
        return field;
    }

    /**
     * The type parameter makes sure the value read and the value written share the template's
     * type.
     */
    private static <T> void copyValue(MutableEntity target, Entity source, FieldTemplate<T> fieldTemplate) {
        target.setAttribute(fieldTemplate, source.getAttributeChecked(fieldTemplate));
    }

    /**
     * Private so the class can't be instantiated; it only holds static members.
     */
    private SqlFields() {
    }
}
