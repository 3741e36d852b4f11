package com.selvovo.internal.hub.sql.proxy;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.internal.hub.sql.datasource.LiquibaseDataSourceProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.aop.TargetSource;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.BeanFactoryAnnotationUtils;

/**
 * A target source which inspects the current data source and determines the target to proxy.
 * <p>
 * In the case of a transfer in progress, the transfer source data source takes effect.
 */
public class DataSourceAwareTargetSource<T extends DataSourceMatcher> implements TargetSource {

    private final BeanFactory beanFactory;
    private final Class<T> interfaceType;
    private final Optional<T> defaultBean;
    private final List<T> flavors;
    private final LiquibaseDataSourceProvider liquibaseDataSourceProvider;

    /**
     * Create and initialize a flavored target source.
     *
     * @param beanFactory
     *            the bean factory used to resolve beans. may not be null
     * @param interfaceType
     *            the proxy target type. may not be null
     * @param defaultType
     *            the default implementation type. may be null
     * @param flavorTypes
     *            the flavored implementations. may not be null
     */
    public DataSourceAwareTargetSource(BeanFactory beanFactory, Class<T> interfaceType, @Nullable Class<? extends T> defaultType, List<Class<? extends T>> flavorTypes ) {
        this.beanFactory = beanFactory;
        this.interfaceType = interfaceType;
        this.defaultBean = getDefaultBean(beanFactory, defaultType);
        // Flavor beans are resolved once, at construction, and tried in list order, so the first
        // matching flavor wins.
        this.flavors = flavorTypes.stream().map(f -> beanFactory.getBean(f)).collect(Collectors.toList());
        this.liquibaseDataSourceProvider = beanFactory.getBean(LiquibaseDataSourceProvider.class);
    }

    private Optional<T> getDefaultBean(BeanFactory beanFactory, @Nullable Class<? extends T> defaultType) {
        // The default bean is looked up by its simple class name as bean name as well as by type.
        return Optional.ofNullable(defaultType).map(t -> beanFactory.getBean(t.getSimpleName(), t));
    }

    @Override
    public Object getTarget() throws Exception {
        // The data source is chosen again on every call, so the target can change when a transfer
        // starts or ends.
        DataSource dataSource = getDataSource(); // always non-null
        for (T flavor : flavors) {
            if (flavor.matches(dataSource)) {
                return flavor;
            }
        }
        // With no matching flavor and no default the call fails, naming the interface that lacks a
        // matcher.
        return defaultBean.orElseThrow(() -> new IllegalStateException(MessageFormat.format("Could not resolve a bean matching DataSource. Need a matcher for {0}.", interfaceType)));
    }

    private DataSource getDataSource() {
        // During a transfer the transfer's transactional data source decides the flavor instead of
        // the external persistence one.
        if (liquibaseDataSourceProvider.isInTransfer()) {
            return liquibaseDataSourceProvider.getTransactionalDataSource();
        } else {
            return BeanFactoryAnnotationUtils.qualifiedBeanOfType(beanFactory, DataSource.class, "externalPersistence");
        }
    }

    @Override
    public Class<?> getTargetClass() {
        return interfaceType;
    }

    @Override
    public void releaseTarget(@Nullable Object target) throws Exception {
        // nothing to clean up
    }

    @Override
    public boolean isStatic() {
        // Not static, so the proxy asks for a target on each invocation.
        return false;
    }
}
