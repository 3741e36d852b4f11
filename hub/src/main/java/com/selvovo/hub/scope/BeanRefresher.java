package com.selvovo.hub.scope;

import com.google.common.base.Preconditions;

import java.lang.annotation.Annotation;
import java.util.Arrays;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Refreshes Spring beans that are annotated with {@link RefreshScope}. The RefreshScope class comes from spring cloud.
 * </p>
 */
@Component
public class BeanRefresher {
    /**
     * This is the annotation, which differs from the scope bean type of the same simple name in
     * the field below.
     */
    private static final Class<? extends Annotation> refreshScopeAnnotationClass = RefreshScope.class;
    private final org.springframework.cloud.context.scope.refresh.RefreshScope refreshScope;
    private final ListableBeanFactory beanFactory;

    public BeanRefresher(org.springframework.cloud.context.scope.refresh.RefreshScope refreshScope,
            ListableBeanFactory beanFactory) {
        this.refreshScope = refreshScope;
        this.beanFactory = beanFactory;
    }

    /**
     * <p>
     * Refresh all beans which contain the given annotation.
     * Will only refresh beans which have been annotated with {@link RefreshScope}.
     * </p>
     * 
     * @param annotatedWith the type of the refreshable bean to be refreshed. Must be annotated with
     *            {@link RefreshScope}
     */
    public void refreshBeans(Class<? extends Annotation> annotatedWith) {
        validateAnnotationType(annotatedWith);
        // Only beans found by annotation lookup are refreshed. If nothing is annotated, nothing
        // happens.
        Arrays.stream(beanFactory//
                .getBeanNamesForAnnotation(annotatedWith))
                        .forEach(refreshScope::refresh);
    }

    private void validateAnnotationType(Class<? extends Annotation> annotatedWith) {
        Preconditions.checkNotNull(annotatedWith, "annotatedWith must not be null");
        // Requires the annotation type itself to be meta-annotated with RefreshScope, for example
        // RefreshOnProcessingRestart, so callers cannot pass RefreshScope directly or an unrelated
        // annotation.
        Preconditions.checkArgument(
                annotatedWith.isAnnotationPresent(refreshScopeAnnotationClass),
                "%s must be annotated with %s",
                annotatedWith.getSimpleName(),
                refreshScopeAnnotationClass.getName());
    }
}
