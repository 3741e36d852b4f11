/*
 * Defines the three integration styles the sync module offers as static constants and publishes
 * each one as a Spring bean: work item synchronization, container plus work item synchronization,
 * and time tracking. Other classes, such as the licensing rule and the observe-event mapping, read
 * the constants directly, so bean and constant are the same object. Each style ties an id and a
 * label to a lifecycle factory class, a licensed feature, constraints, a flow directionality and
 * field flow options.
 */
package com.selvovo.internal.hub.sync;

import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;
import com.selvovo.hub.integration.FieldFlowOptions;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleConstraints;
import com.selvovo.hub.integration.IntegrationStyleConstraints.Arity;
import com.selvovo.hub.sync.SyncFeatures;
import com.selvovo.hub.sync.services.SynchronizationLifecycleFactory;
import com.selvovo.internal.hub.sync.timetracking.TimeTrackingLifecycleFactory;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SynchronizationIntegrationStylesConfiguration {

    /**
     * The ids are public so code can refer to a style by id; the labels are private and used only
     * to build the styles below.
     */
    public static final String WORK_ITEM_SYNCHRONIZATION_STYLE_ID = "com.selvovo.sync.synchronization";
    private static final String WORK_ITEM_SYNCHRONIZATION_LABEL = "Work Item Synchronization";

    public static final String CONTAINMENT_SYNCHRONIZATION_STYLE_ID = "com.selvovo.sync.containment";
    private static final String CONTAINMENT_SYNCHRONIZATION_LABEL = "Container + Work Item Synchronization";

    public static final String TIME_TRACKING_ID = "com.selvovo.sync.timetracking";
    private static final String TIME_TRACKING_LABEL = "Time Tracking";

    /**
     * Bidirectional sync between work item collections. The arities and boolean flags are passed
     * by position to IntegrationStyleConstraints.create, so their order must match that signature.
     */
    public static final @NonNull IntegrationStyle WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE = IntegrationStyle
            .create(WORK_ITEM_SYNCHRONIZATION_STYLE_ID, WORK_ITEM_SYNCHRONIZATION_LABEL,
                    SynchronizationLifecycleFactory.class, SyncFeatures.WORK_ITEM_SYNCHRONIZATION_FEATURE,
                    IntegrationStyleConstraints.create(Arity.ONE, Arity.ONE, Arity.ONE,
                            createCollectionType(RepositoryCollectionType.WORK_ITEM),
                            createCollectionType(RepositoryCollectionType.WORK_ITEM),
                            true,
                            false,
                            true,
                            true,
                            true,
                            true),
                    ArtifactFlowDirectionality.BIDIRECTIONAL,
                    FieldFlowOptions.allOptions());

    /**
     * Same lifecycle factory and directionality as the work item style, but over container
     * collections. Its boolean flags differ from the work item style only in the last one, which
     * is false here.
     */
    public static final @NonNull IntegrationStyle CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE = IntegrationStyle
            .create(CONTAINMENT_SYNCHRONIZATION_STYLE_ID, CONTAINMENT_SYNCHRONIZATION_LABEL,
                    SynchronizationLifecycleFactory.class, SyncFeatures.CONTAINMENT_SYNCHRONIZATION_FEATURE,
                    IntegrationStyleConstraints.create(Arity.ONE, Arity.ONE, Arity.ONE,
                            createCollectionType(RepositoryCollectionType.CONTAINER),
                            createCollectionType(RepositoryCollectionType.CONTAINER),
                            true,
                            false,
                            true,
                            true,
                            true,
                            false),
                    ArtifactFlowDirectionality.BIDIRECTIONAL,
                    FieldFlowOptions.allOptions());

    /**
     * The only unidirectional style. It has its own lifecycle factory, MANY for the second and
     * third arities, and the default field flow options rather than all of them.
     */
    public static final @NonNull IntegrationStyle TIME_TRACKING_INTEGRATION_STYLE = IntegrationStyle.create(
            TIME_TRACKING_ID, TIME_TRACKING_LABEL, TimeTrackingLifecycleFactory.class, SyncFeatures.TIME_TRACKING,
            IntegrationStyleConstraints.create(Arity.ONE, Arity.MANY, Arity.MANY,
                    createCollectionType(RepositoryCollectionType.WORK_ITEM),
                    createCollectionType(RepositoryCollectionType.WORK_ITEM), false, true, true, false, false, false),
            ArtifactFlowDirectionality.UNIDIRECTIONAL,
            FieldFlowOptions.defaultOptions());

    /**
     * Each bean method returns the shared constant rather than a new instance, so an injected
     * style is the identical object to the constant.
     */
    @Bean
    public IntegrationStyle workItemSynchronizationIntegrationStyle() {
        return WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE;
    }

    @Bean
    public IntegrationStyle containmentSynchronizationIntegrationStyle() {
        return CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE;
    }

    @Bean
    public IntegrationStyle timeTrackingIntegrationStyle() {
        return TIME_TRACKING_INTEGRATION_STYLE;
    }

    /**
     * Builds a collection type with four settings. It includes only the given repository
     * collection type, excludes the database and version control repository categories, and
     * applies filterNonRepository. Both the source and target sides of every style here use it.
     */
    private static CollectionType createCollectionType(
            RepositoryCollectionType supportedRepositoryCollectionType) {
        return CollectionType
                .builder()
                .includeRepositoryCollectionTypes(supportedRepositoryCollectionType)
                .excludeRepositoryCategories(StandardRepositoryCategory.DATABASE,
                        StandardRepositoryCategory.VERSION_CONTROL)
                .filterNonRepository().create();
    }

}
