/*
 * Maps string attributes without options to rich-text fields with the Windchill HTML media type.
 * This applies only when the description is flagged as not really a string and its name contains
 * "formattedText".
 */
package com.selvovo.connector.ptc.windchill.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.WindchillHtmlMarkupLanguageProvider;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

public class WindchillRichTextFieldConverter extends WindchillFieldConverter {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(WindchillFieldDescription field, ValueWithLabel type) {
        return (FieldBuilder) Fields.newRichTextField()
                .mediaType(WindchillHtmlMarkupLanguageProvider.WINDCHILL_HTML_TYPE);
    }

    @Override
    protected boolean canConvert(WindchillFieldDescription field) {
        // All four conditions must hold. A flagged string without "formattedText" in its name
        // falls to no converter.
        return STRING_TYPE.equals(field.getSyntax()) && !field.hasOptions() && field.isNotReallyAString()
                && field.getName().contains("formattedText");
    }
}
