/*
 * Builds a data-source-aware proxy over the five dialect implementations of SqlMetrics and exposes
 * the object it produces as the SqlMetrics bean.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlMetricsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlMetrics> defaultSqlMetricsFactory() {
        return DataSourceAwareProxy
                .builder(SqlMetrics.class)
                .flavor(DerbySqlMetrics.class)
                .flavor(MySqlSqlMetrics.class)
                .flavor(OracleSqlMetrics.class)
                .flavor(PostgresSqlMetrics.class)
                .flavor(SqlServerSqlMetrics.class)
                .build();
    }

    @DataSourceAwareBean
    public SqlMetrics defaultSqlMetrics() {
        // In a @Configuration class this call returns the container's factory bean rather than
        // building a second proxy.
        return defaultSqlMetricsFactory().getObject();
    }
}
