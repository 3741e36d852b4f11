/*
 * Defines the two SCM integration styles, create and update, as shared constants and exposes them
 * as Spring beans. Each style ties its id, label and lifecycle factory class to the SCM licensed
 * feature. It also takes constraints built from two collection types, one for outbound
 * version-control collections and one for work-item collections. The constants are built during
 * static initialisation, so the bean methods and other configuration classes all share the same
 * objects.
 */
package com.selvovo.internal.hub.scm;

import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;
import com.selvovo.hub.integration.FieldFlowOptions;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleConstraints;
import com.selvovo.hub.scm.ScmFeatures;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ScmIntegrationStyleConfiguration {
    private static final String SCM_CREATE_LABEL = "Code Traceability: Create and Relate a Changeset";
    private static final String SCM_UPDATE_LABEL = "Code Traceability: Update Existing Work Item";

    /**
     * Create style: all three arities are ONE, and artifacts flow bidirectionally.
     */
    public static final IntegrationStyle SCM_CREATE_INTEGRATION_STYLE = IntegrationStyle.create(
            ScmFeatures.SCM_CREATE_INTEGRATION_STYLE_ID, SCM_CREATE_LABEL, ScmCreateLifecycleFactory.class,
            ScmFeatures.SCM_INTEGRATION_FEATURE,
            IntegrationStyleConstraints.create(IntegrationStyleConstraints.Arity.ONE, IntegrationStyleConstraints.Arity.ONE,
                    IntegrationStyleConstraints.Arity.ONE, createOutboundCollectionType(),
                    createWorkItemCollectionType(), false, false, true, false, false, false),
            ArtifactFlowDirectionality.BIDIRECTIONAL, FieldFlowOptions.defaultOptions());
    /**
     * Its constraints differ from the create style's only in the third arity (MANY) and the second
     * boolean flag (true); it also flows unidirectionally and uses its own factory class.
     */
    public static final IntegrationStyle SCM_UPDATE_INTEGRATION_STYLE = IntegrationStyle.create(
            ScmFeatures.SCM_UPDATE_INTEGRATION_STYLE_ID, SCM_UPDATE_LABEL, ScmUpdateLifecycleFactory.class,
            ScmFeatures.SCM_INTEGRATION_FEATURE,
            IntegrationStyleConstraints.create(IntegrationStyleConstraints.Arity.ONE, IntegrationStyleConstraints.Arity.ONE,
                    IntegrationStyleConstraints.Arity.MANY, createOutboundCollectionType(),
                    createWorkItemCollectionType(), false, true, true, false, false, false),
            ArtifactFlowDirectionality.UNIDIRECTIONAL, FieldFlowOptions.defaultOptions());

    /**
     * Builds a new instance on each call, so the two styles hold separate but identical outbound
     * collection types limited to OUTBOUND collections of VERSION_CONTROL repositories.
     */
    private static CollectionType createOutboundCollectionType() {
        return CollectionType
                .builder()
                .filterNonRepository()
                .includeRepositoryCollectionTypes(RepositoryCollectionType.OUTBOUND)
                .includeRepositoryCategories(StandardRepositoryCategory.VERSION_CONTROL)
                .create();
    }

    /**
     * The work-item type excludes VERSION_CONTROL, which is exactly the category the outbound type
     * requires, and DATABASE as well.
     */
    private static CollectionType createWorkItemCollectionType() {
        return CollectionType
                .builder()
                .includeRepositoryCollectionTypes(RepositoryCollectionType.WORK_ITEM)
                .excludeRepositoryCategories(StandardRepositoryCategory.VERSION_CONTROL, StandardRepositoryCategory.DATABASE)
                .filterNonRepository()
                .create();
    }

    @Bean
    public IntegrationStyle scmCreateIntegrationStyle() {
        return SCM_CREATE_INTEGRATION_STYLE;
    }

    @Bean
    public IntegrationStyle scmUpdateIntegrationStyle() {
        return SCM_UPDATE_INTEGRATION_STYLE;
    }

}
