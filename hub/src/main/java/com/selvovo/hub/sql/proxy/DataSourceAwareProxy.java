/*
 * A Spring ProxyFactoryBean that exposes an interface and routes its calls to a target chosen by
 * DataSourceAwareTargetSource. The candidates are an optional default class and a list of flavor
 * classes. When the bean factory is injected, it first registers a bean definition for each class
 * under its simple name. It then installs the target source built from those classes, and only
 * then hands the factory to the superclass. Instances come from the builder.
 */
package com.selvovo.hub.sql.proxy;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.internal.hub.sql.proxy.DataSourceAwareTargetSource;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;

public class DataSourceAwareProxy<T extends DataSourceMatcher> extends ProxyFactoryBean {

	private static final long serialVersionUID = 1L;

	public static <S extends DataSourceMatcher> DataSourceAwareProxyBuilder<S> builder(Class<S> interfaceType) {
		return new DataSourceAwareProxyBuilder<>(interfaceType);
	}

	private final Class<T> interfaceType;
	@Nullable
	private final Class<? extends T> defaultType;
	private final List<Class<? extends T>> flavorTypes;

	DataSourceAwareProxy(Class<T> interfaceType, @Nullable Class<? extends T> defaultType,
			List<Class<? extends T>> flavorTypes) {
		this.interfaceType = interfaceType;
		this.defaultType = defaultType;
		// The copy keeps the proxy independent of later changes to the builder's mutable list.
		this.flavorTypes = ImmutableList.copyOf(flavorTypes);
		this.setInterfaces(interfaceType);
		// Requests class-based proxying in addition to the declared interface.
		this.setProxyTargetClass(true);
	}

	@Override
	public void setBeanFactory(@Nullable final BeanFactory beanFactory) {
		// A null factory fails here, and a factory that is not a DefaultListableBeanFactory fails
		// on the cast below.
		Preconditions.checkNotNull(beanFactory);
		registerBeans((DefaultListableBeanFactory) beanFactory);
		this.setTargetSource(new DataSourceAwareTargetSource<>(beanFactory, this.interfaceType, this.defaultType,
				this.flavorTypes));
		super.setBeanFactory(beanFactory);
	}

	private void registerBeans(final DefaultListableBeanFactory beanFactory) {
		
		if(defaultType!=null) {
			registerBeanDefinition(beanFactory, defaultType);
		}
		flavorTypes.forEach(i -> registerBeanDefinition(beanFactory, i));
		
	}

	private void registerBeanDefinition(final DefaultListableBeanFactory beanFactory,
			final Class<? extends T> beanType) {
		// The simple name serves as the bean id, so an existing bean with that name is kept. Two
		// classes with the same simple name in different packages therefore end up with only the
		// first definition.
		if (!beanFactory.containsBean(beanType.getSimpleName())) {
			final GenericBeanDefinition definition = new GenericBeanDefinition();
			definition.setBeanClass(beanType);
			// Excluded from autowiring by type, so these implementations can still be fetched by
			// name but do not compete as injection candidates.
			definition.setAutowireCandidate(false);
			beanFactory.registerBeanDefinition(beanType.getSimpleName(), definition);
		}
	}

	@Override
	public T getObject() throws BeansException {
		// Unchecked cast of the created proxy to the interface type.
		return (T) super.getObject();
	}

	public Class<T> getInterfaceType() {
		return interfaceType;
	}

	@Nullable
	public Class<? extends T> getDefaultType() {
		return defaultType;
	}

	public List<Class<? extends T>> getFlavorTypes() {
		return flavorTypes;
	}

}
