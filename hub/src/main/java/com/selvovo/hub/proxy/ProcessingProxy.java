/*
 * Builds a Spring proxy that exposes one interface. Its target comes from a
 * ProcessingProxyTargetSource, which is given the bean factory, the interface, a map from scope
 * annotation to bean type, and a default bean type. The three-type constructor maps only
 * ProcessingScope to the processing bean type. The target source can only be built once Spring
 * passes in the bean factory through setBeanFactory, so that call must come before getObject.
 */
package com.selvovo.hub.proxy;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.internal.hub.proxy.ProcessingProxyTargetSource;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class ProcessingProxy<T> extends ProxyFactoryBean {

    private static final long serialVersionUID = 1L;
    private final Class<T> interfaceType;
    private final Map<Class<? extends Annotation>, Class<? extends T>> scopedBeanTypes;
    private final Class<? extends T> defaultBeanType;

    public ProcessingProxy(Class<T> interfaceType, Class<? extends T> processingBeanType,
            Class<? extends T> defaultBeanType) {
        this(interfaceType, ImmutableMap.of(ProcessingScope.class, processingBeanType), defaultBeanType);
    }

    public ProcessingProxy(Class<T> interfaceType, Map<Class<? extends Annotation>, Class<? extends T>> scopedBeanTypes,
            Class<? extends T> defaultBeanType) {
        this.interfaceType = interfaceType;
        // The map is copied into an immutable map, so later changes to the caller's map do not
        // reach the target source.
        this.scopedBeanTypes = ImmutableMap.copyOf(scopedBeanTypes);
        this.defaultBeanType = defaultBeanType;
        setInterfaces(interfaceType);
        // This asks for class-based proxying rather than a proxy built only from the interface.
        setProxyTargetClass(true);
    }

    @Override
    public void setBeanFactory(@Nullable BeanFactory beanFactory) {
        // A null bean factory fails here with a NullPointerException before the parent class
        // receives it.
        setTargetSource(new ProcessingProxyTargetSource(Preconditions.checkNotNull(beanFactory), interfaceType,
                scopedBeanTypes, defaultBeanType));
        super.setBeanFactory(beanFactory);
    }

    @Override
    public T getObject() throws BeansException {
        return (T) super.getObject();
    }
}
