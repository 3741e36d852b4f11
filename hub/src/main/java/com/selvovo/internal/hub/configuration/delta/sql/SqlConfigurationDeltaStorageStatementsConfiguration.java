/*
 * Defines the SQL statements bean for the configuration delta table through a DataSourceAwareProxy
 * that holds a default implementation plus MySQL and Oracle flavors.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlConfigurationDeltaStorageStatementsConfiguration {

    /**
     * Builds the proxy for the statements interface, with the default class and the two flavor
     * classes registered.
     */
    @Bean
    public DataSourceAwareProxy<SqlConfigurationDeltaStorageStatements> sqlConfigurationDeltaStorageStatementsFactory() {
        return DataSourceAwareProxy.<SqlConfigurationDeltaStorageStatements> builder(//
                SqlConfigurationDeltaStorageStatements.class)
                .<DefaultSqlConfigurationDeltaStorageStatements> withDefault(
                        DefaultSqlConfigurationDeltaStorageStatements.class)
                .flavor(MySqlConfigurationDeltaStorageStatements.class)
                .flavor(OracleConfigurationDeltaStorageStatements.class)//
                .build();
    }

    @DataSourceAwareBean
    public SqlConfigurationDeltaStorageStatements sqlConfigurationDeltaStorageStatements() {
        // The bean is whatever object the proxy returns, and the storage service receives it as
        // its statements.
        return sqlConfigurationDeltaStorageStatementsFactory().getObject();
    }
}
