/*
 * Creates validator and importer processors for association streams and autowires each new
 * instance through the Spring application context. This fills @Inject fields, such as the
 * importer's HubExecutor, even though the objects are built with new. The context arrives through
 * ApplicationContextAware.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.ArtifactStateImportProcessBuilder;

import java.io.InputStream;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationProcessorFactory implements ApplicationContextAware {

    /**
     * This is null until Spring calls setApplicationContext, so autowire's checkNotNull makes any
     * earlier use fail with a NullPointerException.
     */
    @Nullable
    private ApplicationContext applicationContext;

    public ArtifactAssociationValidator createValidator(InputStream associationsInputStream,
            Integration integration) {
        ArtifactAssociationValidator validator =
            new ArtifactAssociationValidator(associationsInputStream, integration);
        // Every call creates a new instance for its own stream. autowireBean injects its
        // dependencies without registering it as a bean.
        autowire(validator);
        return validator;
    }

    public ArtifactAssociationImporter createImporter(InputStream associationsInputStream, Integration integration,
            boolean retrieveMissingState, ArtifactStateImportProcessBuilder retrieveStateProcess, Runnable onComplete) {
        ArtifactAssociationImporter importer = new ArtifactAssociationImporter(associationsInputStream, integration,
                retrieveMissingState, retrieveStateProcess, onComplete);
        autowire(importer);
        return importer;
    }

    public void setApplicationContext(@Nullable ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = checkNotNull(applicationContext);
    }

    private void autowire(Object bean) {
        checkNotNull(applicationContext).getAutowireCapableBeanFactory().autowireBean(bean);
    }
}
