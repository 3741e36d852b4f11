package com.selvovo.hub.integration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.ApplicationContext;

/**
 * A kind of integration: what it may connect ({@link IntegrationStyleConstraints}), which way artifacts flow, which
 * field flows it offers, the licensed feature it needs, and the factory bean that creates its processing lifecycle.
 */
public class IntegrationStyle {

    private final String id;
    private final String label;
    /**
     * Only the class is stored; the factory bean is looked up in the context on every
     * getProcessingLifecycle call.
     */
    private final Class<? extends IntegrationServiceLifecycleFactory> lifecycleFactoryClass;
    private final LicensedFeature<?> licencedFeature;
    private final IntegrationStyleConstraints constraints;
    private final ArtifactFlowDirectionality artifactFlowDirectionality;
    private final FieldFlowOptions fieldFlowOptions;

    private IntegrationStyle(String id, String label,
            Class<? extends IntegrationServiceLifecycleFactory> lifecycleFactoryClass,
            LicensedFeature<?> licencedFeature, IntegrationStyleConstraints constraints,
            ArtifactFlowDirectionality artifactFlowDirectionality, FieldFlowOptions fieldFlowOptions) {
        // All seven parts are required, and a null part throws NullPointerException with its
        // message.
        this.id = Preconditions.checkNotNull(id, "Must provide an id");
        this.label = Preconditions.checkNotNull(label, "Must provide a label");
        this.lifecycleFactoryClass = Preconditions.checkNotNull(lifecycleFactoryClass,
                "Must provide a lifecycleFactoryClass");
        this.licencedFeature = Preconditions.checkNotNull(licencedFeature, "Must provide a licencedFeature");
        this.constraints = Preconditions.checkNotNull(constraints, "Must provide constraints");
        this.artifactFlowDirectionality = Preconditions.checkNotNull(artifactFlowDirectionality,
                "Must provide an artifactFlowDirectionality");
        this.fieldFlowOptions = Preconditions.checkNotNull(fieldFlowOptions, "Must provide fieldFlowOptions");
    }

    public static IntegrationStyle create(String id, String label,
            Class<? extends IntegrationServiceLifecycleFactory> lifecycleFactoryClass,
            LicensedFeature<?> licencedFeature, IntegrationStyleConstraints constraints,
            ArtifactFlowDirectionality artifactFlowDirectionality, FieldFlowOptions fieldFlowOptions) {
        return new IntegrationStyle(id, label, lifecycleFactoryClass, licencedFeature, constraints,
                artifactFlowDirectionality, fieldFlowOptions);
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public LicensedFeature<?> getLicencedFeature() {
        return licencedFeature;
    }

    public IntegrationStyleConstraints getConstraints() {
        return constraints;
    }

    public ArtifactFlowDirectionality getArtifactFlowDirectionality() {
        return artifactFlowDirectionality;
    }

    public FieldFlowOptions getFieldFlowOptions() {
        return fieldFlowOptions;
    }

    /**
     * Looks up this style's factory bean in the given context and asks it for a new lifecycle, so each call gives a
     * fresh lifecycle; the lifecycle's injected fields are filled from the context.
     */
    public IntegrationServiceLifecycle getProcessingLifecycle(ApplicationContext applicationContext) {
        // Spring's getBean by type throws if the context holds no bean of the factory class, or
        // more than one.
        IntegrationServiceLifecycle lifecycle = applicationContext.getBean(lifecycleFactoryClass).createLifecycle(this);
        // The factory creates the lifecycle outside the context. This fills its injected fields,
        // but the lifecycle is not registered as a bean.
        applicationContext.getAutowireCapableBeanFactory().autowireBean(lifecycle);
        return lifecycle;
    }

    @Override
    public String toString() {
        // Only the id and the label are shown.
        return MoreObjects.toStringHelper(this).add("id", id).add("label", label).toString();
    }
}
