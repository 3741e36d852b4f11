/*
 * Converts between container links and the connector's link objects. Toward the entity it relies
 * on the base class: the module id is the last path segment of the link URL, and the type is the
 * link key with an "s" appended. Toward the model it returns the target handle's ID attribute as a
 * string.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyLink;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyContainerLinkQaSymphonyLinkConverter extends
        QaSymphonyAbstractContainerLinkConverter<QaSymphonyLink> implements
        ToModelValueConverter<ContainerLink, String>, ToEntityValueConverter<QaSymphonyLink, ContainerLink> {

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<ContainerLink> field, ContainerLink value) {
        ArtifactHandle target = value.getTarget();
        // A link with no target becomes a validation error tied to the field instead of a null
        // pointer failure.
        if (target == null) {
            ValidationStatus status = new ValidationStatus();
            status.addError(MessageFormat.format("Target artifact handle for container link {0} not found.", value),
                    field);
            throw new ValidationException(status);
        }
        return target.getAttributeChecked(QaSymphonyFieldTemplates.ID).toString();
    }

    @Override
    @Nullable
    String getId(QaSymphonyLink value) {
        String url = value.getLinkUrl();
        if (url == null) {
            return null;
        }
        // Keeps the text after the last slash, so "a/b/42" gives "42". With no slash, lastIndexOf
        // is -1 and the whole URL is returned. A trailing slash yields an empty id, which the base
        // class turns into a null link.
        int index = url.lastIndexOf('/');
        return url.substring(index + 1);
    }

    @Override
    String getType(QaSymphonyLink value) {
        // For example, the key "module" becomes the type "modules".
        return MessageFormat.format("{0}s", value.getLinkKey());
    }

    @Override
    @Nullable
    public ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, QaSymphonyLink value) {
        return toEntityValue(entity, value);
    }

}
