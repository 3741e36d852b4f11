/*
 * Gives a Spring AOP proxy a target chosen at each call: getTarget asks the ScopeDetector which
 * annotation scope is active and fetches the bean type registered for it, falling back to the
 * default bean type. Because isStatic returns false, Spring asks again on every invocation, so the
 * proxy follows scope changes between calls, and releaseTarget has nothing to undo.
 */
package com.selvovo.internal.hub.proxy;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.toMap;

import com.selvovo.hub.scope.ScopeDetector;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.aop.TargetSource;
import org.springframework.beans.factory.BeanFactory;

public class ProcessingProxyTargetSource implements TargetSource {

    private final ScopeDetector detector;
    private final Class<?> interfaceType;
    private final Map<Class<? extends Annotation>, Supplier<Object>> scopedBean;
    private final Supplier<Object> defaultBean;

    public <T> ProcessingProxyTargetSource(BeanFactory beanFactory, Class<T> interfaceType,
            Map<Class<? extends Annotation>, Class<? extends T>> scopedBeanTypes, Class<? extends T> defaultBeanType) {
        detector = checkNotNull(beanFactory).getBean(ScopeDetector.class);
        this.interfaceType = interfaceType;
        // Each supplier defers getBean until getTarget, so no scoped bean is fetched at
        // construction; keys are unique because they come from a map's entry set.
        scopedBean = scopedBeanTypes.entrySet().stream().collect(
                toMap(Entry::getKey, entry -> (() -> beanFactory.getBean(entry.getValue()))));
        defaultBean = () -> beanFactory.getBean(defaultBeanType);
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public Class<?> getTargetClass() {
        return interfaceType;
    }

    @Override
    public Object getTarget() throws Exception {
        // If more than one scope is active at once, the winner depends on the iteration order of
        // the HashMap built by toMap, not on the order of the caller's map.
        for (Entry<Class<? extends Annotation>, Supplier<Object>> entry : scopedBean.entrySet()) {
            if (detector.isInScope(entry.getKey())) {
                return entry.getValue().get();
            }
        }
        return defaultBean.get();
    }

    @Override
    public void releaseTarget(@Nullable Object target) throws Exception {
        // nothing to do
    }

}
