/*
 * Builds a container link that points at a module from a connector value of type T, or returns
 * null. Subclasses supply the module id and the type name through getId and getType. toEntityValue
 * reads the entity's project and hands off to createContainerLink, which fills the injected handle
 * builder, fetches the module's name as the link summary, and builds the link. The builders are
 * instance fields, so each call overwrites the attributes the previous call set on them.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyRetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

abstract class QaSymphonyAbstractContainerLinkConverter<T> {

    /**
     * Reused across calls; target and summary are set again on every call before create.
     */
    @Inject
    private ContainerLinkBuilder linkBuilder;

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private Conversions conversions;

    @Inject
    private QaSymphonyClientProvider clientProvider;

    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

    @Nullable
    protected ContainerLink toEntityValue(Entity entity, T value) {
        // The conversion is bound to handleBuilder, so its applyTo calls write into the same
        // handle that later receives the project and parent id.
        ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);
        ValueWithLabel project = entity.getAttributeChecked(ArtifactFields.PROJECT);
        return createContainerLink(value, conversion, project);
    }

    @Nullable
    @VisibleForTesting
    ContainerLink createContainerLink(T value, ToEntityValueConversion conversion, ValueWithLabel project) {
        String id = getId(value);

        // No link is made in four cases: a missing or empty id, schema scope state that holds no
        // root module id, or the root module itself. For example, with root id "7" a value id "7"
        // yields null. The visibility test comes before isRootModule, so the checked read of the
        // root id runs only once hasStateFor has found it.
        if (id == null || id.isEmpty() || !isRootModuleVisible() || isRootModule(id)) {
            return null;
        }
        handleBuilder.setAttribute(ArtifactFields.PROJECT, project);

        conversion.convert(getType(value)).applyTo(ArtifactFields.TYPE);
        conversion.convert(id).applyTo(QaSymphonyFieldTemplates.ID);

        handleBuilder.setAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID,
                QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE);

        linkBuilder.target(handleBuilder.create());
        // Each link made here costs one GET request through the token-authenticated client;
        // project.getId() and id fill the path placeholders, and a module without a name gets an
        // empty summary.
        linkBuilder.summary(getModuleSummary(project.getId(), id));
        return linkBuilder.create();
    }

    @Nullable
    abstract String getId(T value);

    abstract String getType(T value);

    private boolean isRootModuleVisible() {
        return artifactSchemaScopeStateProvider.get()
                .hasStateFor(QaSymphonyRetrieveArtifactSchemaScopeStateOperation.ROOT_MODULE_ID);
    }

    private boolean isRootModule(@Nullable String id) {
        String rootModuleId = QaSymphonyRetrieveArtifactSchemaScopeStateOperation
                .getRootFolderIdChecked(artifactSchemaScopeStateProvider);
        return rootModuleId.equals(id);
    }

    private String getModuleSummary(String projectId, String moduleId) {
        QaSymphonyObject module = clientProvider.getTokenAuthenticatedClient()
                .createGet("/api/v3/projects/{projectId}/modules/{moduleId}", projectId, moduleId)
                .execute(QaSymphonyObject.class).getPayload();
        return MoreObjects.firstNonNull(module.getName(), "");
    }
}
