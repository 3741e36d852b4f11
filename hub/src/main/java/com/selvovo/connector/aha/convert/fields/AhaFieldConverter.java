/*
 * Package-private contract: canConvert picks the converter, then createFieldBuilder returns its
 * unfinished builder.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.aha.model.AhaCustomField;

interface AhaFieldConverter {

    boolean canConvert(AhaCustomField field);

    FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field);
}
