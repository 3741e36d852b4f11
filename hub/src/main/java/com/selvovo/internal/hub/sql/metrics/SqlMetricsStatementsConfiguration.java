/*
 * Builds a data-source-aware proxy over the five dialect statement classes and exposes the object
 * it produces as the SqlMetricsStatements bean that the metrics classes receive.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlMetricsStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlMetricsStatements> sqlMetricsStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlMetricsStatements.class)
                .flavor(DerbySqlMetricsStatements.class)
                .flavor(MySqlSqlMetricsStatements.class)
                .flavor(OracleSqlMetricsStatements.class)
                .flavor(PostgresSqlMetricsStatements.class)
                .flavor(SqlServerSqlMetricsStatements.class)
                .build();
    }

    @DataSourceAwareBean
    public SqlMetricsStatements sqlMetricsStatements() {
        // In a @Configuration class this call returns the container's factory bean rather than
        // building a second proxy.
        return sqlMetricsStatementsFactory().getObject();
    }

}
