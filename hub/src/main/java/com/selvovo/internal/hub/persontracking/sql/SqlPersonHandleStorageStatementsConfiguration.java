/*
 * Registers the person handle statements through a DataSourceAwareProxy. The proxy is built with a
 * default implementation plus Derby, Oracle and SQL Server flavors. The second bean method exposes
 * the object that factory produces as the statements bean.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlPersonHandleStorageStatementsConfiguration {
    @Bean
    public DataSourceAwareProxy<SqlPersonHandleStorageStatements> sqlPersonHandleStorageStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlPersonHandleStorageStatements.class)
                .withDefault(DefaultSqlPersonHandleStorageStatements.class)
                .flavor(DerbySqlPersonHandleStorageStatements.class)
                .flavor(OracleSqlPersonHandleStorageStatements.class)
                .flavor(SqlServerSqlPersonHandleStorageStatements.class)
                .build();
    }

    @DataSourceAwareBean
    public SqlPersonHandleStorageStatements sqlPersonHandleStorageStatements() {
        // In a @Configuration class Spring routes this call to the registered factory bean, so no
        // second proxy is built here.
        return sqlPersonHandleStorageStatementsFactory().getObject();
    }

}
