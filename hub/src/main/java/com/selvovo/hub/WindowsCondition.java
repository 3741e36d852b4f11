/*
 * A Spring condition that matches only when the OsDetector bean reports Windows.
 */
package com.selvovo.hub;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class WindowsCondition implements Condition {

    @Override
    public boolean matches(@Nullable ConditionContext context, @Nullable AnnotatedTypeMetadata metadata) {
        // The OsDetector bean must already be obtainable from the bean factory when the condition
        // is evaluated, and a null context fails with NullPointerException.
        OsDetector osDetector = Preconditions.checkNotNull(context).getBeanFactory().getBean(OsDetector.class);
        return osDetector.isWindows();
    }
}
