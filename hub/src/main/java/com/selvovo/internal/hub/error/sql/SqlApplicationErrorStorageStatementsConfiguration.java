/*
 * Registers a data-source-aware proxy factory for the statements interface. The factory is built
 * with the default implementation plus MySQL, Oracle and SQL Server flavors, and the object it
 * produces is exposed as the statements bean.
 */
package com.selvovo.internal.hub.error.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlApplicationErrorStorageStatementsConfiguration {
    @Bean
    public DataSourceAwareProxy<SqlApplicationErrorStorageStatements> sqlApplicationErrorStorageStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlApplicationErrorStorageStatements.class).withDefault(DefaultSqlApplicationErrorStorageStatements.class).flavor(MySqlApplicationErrorStorageStatements.class).flavor(OracleApplicationErrorStorageStatements.class).flavor(SqlServerApplicationErrorStorageStatements.class).build();
    }
    
    @DataSourceAwareBean
    public SqlApplicationErrorStorageStatements sqlApplicationErrorStorageStatements() {
        // Because this is a @Configuration class, the call goes through Spring's bean-method proxy
        // and reuses the registered factory instead of building a second one.
        return sqlApplicationErrorStorageStatementsFactory().getObject();
    }

}
