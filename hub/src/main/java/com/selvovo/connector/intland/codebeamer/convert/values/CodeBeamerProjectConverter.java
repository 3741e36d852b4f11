/*
 * Turns a labelled value into a codeBeamer project reference for the model side, deriving the
 * project uri from the value's id and keeping its label.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerProject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerProjectConverter implements ToModelValueConverter<ValueWithLabel, CodeBeamerProject> {

    @Override
    @Nullable
    public CodeBeamerProject toModelValue(Entity target, Field<ValueWithLabel> field, ValueWithLabel value) {
        // This class implements only the model direction; it offers no conversion from
        // CodeBeamerProject back to ValueWithLabel.
        return new CodeBeamerProject(CodeBeamerIdRetriever.getProjectUriFromId(value.getId()), value.getLabel());
    }
}
