/*
 * Fallback that returns null for any column, so columns without a registered function produce no
 * field.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Function;
import com.selvovo.artifacts.schema.Field;

import org.eclipse.jdt.annotation.Nullable;

class UnsupportedColumnTypeFunction implements Function<SqlColumn, Field<?>> {

    @Override
    @Nullable
    public Field<?> apply(@Nullable SqlColumn input) {
        // columns of unsupported types yield no field
        return null;
    }

}
