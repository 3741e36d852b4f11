/*
 * Builds HTML rich-text fields for Free-Text and Core-Text attributes whose definition the server
 * reports as HTML. It looks that flag up remotely for each attribute through
 * GetAttributeDefInfoOperation, using the class id, client, repository and scope it was given. The
 * class's description and title attributes are mapped onto the rich-text description and summary
 * fields.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.serena.dimensionsrm.convert.GetAttributeDefInfoOperation;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmRichTextAttributeToFieldConverter
        extends
        com.selvovo.connector.serena.dimensionsrm.convert.fields.SdrmAbstractAttributeToFieldConverter<RichText, RichTextFieldBuilder> {

    private final SoapClient client;
    private final String classId;
    private final ArtifactRepository repository;
    private final SdrmSpecialTextFieldIds specialFieldsIds;
    private final ArtifactSchemaScope scope;

    public SdrmRichTextAttributeToFieldConverter(String classId, SoapClient client, ArtifactRepository repository,
            ArtifactSchemaScope scope, SdrmSpecialTextFieldIds specialFieldsIds) {
        super();
        this.classId = classId;
        this.client = client;
        this.repository = repository;
        this.scope = scope;
        this.specialFieldsIds = specialFieldsIds;
    }

    @Override
    public boolean canConvert(@Nullable AttributeDef attr) {
        if (attr == null) {
            return false;
        }
        // The && keeps the remote HTML lookup from running for attributes of other types.
        return (Objects.equals(attr.getTypeName(), "Free-Text") || // free text
                Objects.equals(attr.getTypeName(), "Core-Text")) // core text
                && isHtml(attr);
    }

    private boolean isHtml(AttributeDef attr) {
        Long id = attr.getId();
        if (id == null) {
            // Without an id the HTML state cannot be queried, so a Free-Text or Core-Text
            // attribute with no id aborts conversion with ConnectorException rather than being
            // skipped.
            throw new ConnectorException("Unable to determine html state.");
        }
        // Each call performs a fresh lookup, and this converter keeps no cache of the results.
        return new GetAttributeDefInfoOperation(classId, id.toString(), client, repository, scope)
                .retrieveAttributeDefInfo().isHtml();
    }

    @Override
    public RichTextFieldBuilder createBaseFieldBuilder(AttributeDef attr) {

        RichTextFieldBuilder fieldBuilder = Fields.newRichTextField().label(attr.getTypeName())
                .mediaType(MediaType.TEXT_HTML);

        Long id = attr.getId();
        if (id != null) {
            // As in the string converter, description is checked first, and only the title mapping
            // also forces the field required.
            if (specialFieldsIds.getDescriptionId() == id) {
                fieldBuilder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
            } else if (specialFieldsIds.getTitleId() == id) {
                fieldBuilder.mapsTo(ArtifactFields.RICH_TEXT_SUMMARY).required();
            }
        }

        return fieldBuilder;
    }
}
