/*
 * Resolves a parent identifier into a container link by fetching the parent resource over REST. A
 * parent with no version value counts as no parent, and the converter then returns null. If the
 * fetch fails with a not-found message for a package identifier, the same identifier is retried as
 * a model root; a versionless model root also means no parent. Any other failure is rethrown. A
 * parent that is found becomes a link whose handle GUID is its identifier and whose summary is its
 * title.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.crud.ProCloudServerRetrieveResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceProperty;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactHandleSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The ProCloudServerParentContainerLinkConverter is a converter for the parent container link of a resource.
 *
 */
public class ProCloudServerParentContainerLinkConverter implements ToEntityValueConverter<String, ContainerLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ContainerLinkBuilder containerLinkBuilder;

    @Inject
    private RestClient restClient;

    @Override
    @Nullable
    public ContainerLink toEntityValue(Entity entity,
            Field<ContainerLink> field,
            String value) {
        // Throws IllegalStateException for any field other than PARENT.
        Preconditions.checkState(field.getIdentity().equals(ProCloudServerFieldTemplates.PARENT.getIdentity()),
                "Expected only the Parent field to be used with this converter; field is %s", field);
        ProCloudServerResource parent = getParent(value);
        if (parent == null) {
            return null;
        } else {
            handleBuilder.setAttribute(ProCloudServerArtifactHandleSchema.GUID, parent
                    .getProperty(ProCloudServerFieldTemplates.IDENTIFIER.getIdentity()).getValue());
            ArtifactHandle handle = handleBuilder.create();
            ProCloudServerResourceProperty titleProperty = parent
                    .getProperty(ProCloudServerFieldTemplates.TITLE.getIdentity());
            // A null title becomes an empty summary, so the checkNotNull below never throws.
            String summary = titleProperty.getValue() == null ? "" : titleProperty.getValue();
            containerLinkBuilder //
                    .target(handle) //
                    .summary(Preconditions.checkNotNull(summary));
            return containerLinkBuilder.create();
        }
    }

    @Nullable
    private ProCloudServerResource getParent(String parentId) {
        ProCloudServerResource parent = null;

        try {
            parent = new ProCloudServerRetrieveResource(restClient).retrieveResource(parentId);
            // A resource with no value for its "version" property counts as no parent, so null is
            // returned.
            return hasNoVersion(parent) ? null : parent;
        } catch (ArtifactNotFoundException e) {
            // Both conditions must hold for the error to be dropped: a "pk_" identifier with a
            // not-found message, and a model root without a version. If the model root has a
            // version, the original exception is thrown. A failure while fetching the model root
            // propagates from here.
            if (isPackageNotFoundMessage(parentId, e) && hasNoVersion(retrieveAsModelRoot(parentId))) {
                parent = null;
            } else {
                throw e;
            }
        }
        return parent;
    }

    private boolean isPackageNotFoundMessage(String parentId, ConnectorException e) {
        // matches needs the whole lowercased message to fit the pattern. For example, "Package
        // with identifier 'pk_1' could not be found" matches, while a message with more text after
        // "found" does not.
        return //
        e.getMessage().toLowerCase(Locale.ROOT).matches(".* with identifier '.*' could not be found") //
                && parentId.startsWith("pk_");
    }

    // A package that could not be found is retried as the model root with the same identifier
    private ProCloudServerResource retrieveAsModelRoot(String parentId) {
        // For example, "pk_1" is retried as "mr_1".
        String modelRootId = parentId.replace("pk_", "mr_");
        return new ProCloudServerRetrieveResource(restClient).retrieveResource(modelRootId);
    }

    private boolean hasNoVersion(ProCloudServerResource resource) {
        ProCloudServerResourceProperty version = resource.getProperty("version");
        return version.getValue() == null;
    }
}
