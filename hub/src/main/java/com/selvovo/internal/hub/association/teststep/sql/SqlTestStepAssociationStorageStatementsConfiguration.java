/*
 * Registers a data-source-aware proxy for the association statements, built from the default class
 * and two flavor classes whose constructors supply MySQL and SQL Server matchers. The statements
 * bean is the object that this proxy returns.
 */
package com.selvovo.internal.hub.association.teststep.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlTestStepAssociationStorageStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlTestStepAssociationStorageStatements> sqlTestStepAssociationStorageStatementsFactory() {
        return DataSourceAwareProxy.builder(
            SqlTestStepAssociationStorageStatements.class).withDefault(
            DefaultSqlTestStepAssociationStorageStatements.class).flavor(MySqlTestStepAssociationStorageStatements.class)
                .flavor(SqlServerTestStepAssociationStorageStatements.class).build();
    }

    @DataSourceAwareBean
    public SqlTestStepAssociationStorageStatements sqlTestStepAssociationStorageStatements() {
        return sqlTestStepAssociationStorageStatementsFactory().getObject();
    }
}
