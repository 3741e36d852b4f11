/*
 * Fills an attachment builder from a Salesforce file record. convertAttachment creates a converter
 * whose base pass visits every schema field through getValue. Afterwards, the ContentDocument file
 * extension is appended to the file name when the name does not already end with it. Values are
 * read either directly from the record's attributes or, for identities of the form
 * ContentDocument.X, from the nested ContentDocument map. The location is built from the supplied
 * repository's normalized location plus the ContentDocumentId.
 */
package com.selvovo.connector.salesforce.convert;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.salesforce.model.SalesforceFileObject;
import com.selvovo.connector.salesforce.options.SalesforceAttachmentTypes;
import com.selvovo.connector.salesforce.schema.SalesforceFieldProperties;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.net.URI;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * @see SalesforceFileObject
 * @see SalesforceToEntityConverter
 * @see #convertAttachment(ToEntityValueConversion, SalesforceFileObject, AttachmentBuilder, ArtifactRepository)
 */
public class SalesforceFileToAttachmentEntityConverter extends SalesforceToEntityConverter<AttachmentBuilder> {
    /**
     * Used only to prefix attachment locations with its normalized location.
     */
    private final ArtifactRepository repository;

    private SalesforceFileToAttachmentEntityConverter(ToEntityValueConversion conversion,
            SalesforceFileObject object, AttachmentBuilder mutableEntity, ArtifactRepository repository) {
        super(conversion, object, mutableEntity);
        this.repository = repository;
    }

    public static AttachmentBuilder convertAttachment(ToEntityValueConversion conversion,
            SalesforceFileObject modelObject, AttachmentBuilder mutableEntity, ArtifactRepository repository) {
        return new SalesforceFileToAttachmentEntityConverter(conversion, modelObject, mutableEntity, repository)
                .convertEntity();
    }

    @Override
    protected AttachmentBuilder convertEntity() {
        // The base pass has to finish first so that FILENAME is already set before the extension
        // check reads it.
        AttachmentBuilder attachmentBuilder = super.convertEntity();
        return addFileExtensionIfNeeded(attachmentBuilder);
    }

    private AttachmentBuilder addFileExtensionIfNeeded(AttachmentBuilder attachmentBuilder) {
        Object fileExtension = getPossiblyNestedValue("ContentDocument.FileExtension");
        // A record without a nested ContentDocument map, or without a FileExtension entry in it,
        // leaves the file name unchanged.
        if (fileExtension == null) {
            return attachmentBuilder;
        }
        String fileExtensionStr = String.valueOf(fileExtension);
        String fileName = attachmentBuilder.getAttributeChecked(AttachmentFields.FILENAME);
        // The comparison ignores case under the root locale: for extension "pdf", "Report.PDF" is
        // kept while "Report" becomes "Report.pdf".
        if (!fileName.toLowerCase(Locale.ROOT).endsWith(fileExtensionStr.toLowerCase(Locale.ROOT))) {
            attachmentBuilder.setAttribute(AttachmentFields.FILENAME, fileName + "." + fileExtensionStr);
        }
        return attachmentBuilder;
    }

    @Override
    protected @Nullable Object getValue(Field<?> field) {
        if (AttachmentFields.LOCATION.equals(field.getFieldTemplate())) {
            return getLocationValue();
        } else if (SalesforceFieldTemplates.ATTACHMENT_TYPE.equals(field.getFieldTemplate())) {
            return SalesforceAttachmentTypes.FILE.toString();
        } else if (SalesforceFieldTemplates.ATTACHMENT_IS_FROM_EMAIL.equals(field.getFieldTemplate())) {
            return ((SalesforceFileObject) modelObject).isFromEmail();
        }
        // Every other field is looked up by its FILE_ATTACHMENT_FIELD_IDENTITY property rather
        // than its plain identity. Because super.getValue is never called, the base id, revision,
        // type and synthetic-location rules do not apply to file records.
        return getPossiblyNestedValue(
                field.getPropertyChecked(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY));
    }

    private @Nullable Object getLocationValue() {
        Object id = modelObject.getAttributes().get("ContentDocumentId");
        // A record without ContentDocumentId yields null, so the location field is left unset.
        if (id != null) {
            // The id is joined with a slash: for a normalized location L and id 42 the result is
            // the URI L/42.
            return URI.create(repository.getNormalizedLocation().toString() + "/" + id.toString());
        } else {
            return null;
        }
    }

    private @Nullable Object getPossiblyNestedValue(String identity) {
        // The identity is split on literal dots. Only a two-part name starting with
        // ContentDocument reads from the nested map, so ContentDocument.Title yields that map's
        // Title entry. Any other shape, including three parts, is looked up whole in the top-level
        // attributes.
        String[] splitIdentity = identity.split("\\.");
        if (splitIdentity.length == 2 && "ContentDocument".equals(splitIdentity[0])) {
            Object contentDocument = modelObject.getAttributes().get("ContentDocument");
            if (contentDocument instanceof Map<?, ?>) {
                return ((Map<?, ?>)contentDocument).get(splitIdentity[1]);
            } else {
                // A missing or non-map ContentDocument yields null, which the base converter
                // treats as no value to set.
                return null;
            }
        }
        return this.modelObject.getAttributes().get(identity);
    }
}
