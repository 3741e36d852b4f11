/*
 * Builds a factory that chooses the association SQL statements for the active data source from a
 * default implementation plus MySQL and SQL Server flavors, and exposes the chosen statements as a
 * data-source-aware bean.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactAssociationStorageStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlArtifactAssociationStorageStatements> sqlArtifactAssociationStorageStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlArtifactAssociationStorageStatements.class).withDefault(
                DefaultSqlArtifactAssociationStorageStatements.class).flavor(
                MySqlArtifactAssociationStorageStatements.class).flavor(
                SqlServerArtifactAssociationStorageStatements.class).build();
    }

    @DataSourceAwareBean
    public SqlArtifactAssociationStorageStatements sqlArtifactAssociationStorageStatements() {
        // This call goes through the configuration proxy, so the existing factory bean supplies
        // the object.
        return sqlArtifactAssociationStorageStatementsFactory().getObject();
    }

}
