/*
 * Registers a factory that picks the association-pair SQL statements to match the active data
 * source, choosing among a default implementation and MySQL, SQL Server, Oracle and Postgres
 * flavors, and publishes the chosen statements object as a data-source-aware bean that consumers
 * inject by interface.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactAssociationPairStorageStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlArtifactAssociationPairStorageStatements> sqlArtifactAssociationPairStorageStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlArtifactAssociationPairStorageStatements.class).withDefault(
                DefaultSqlArtifactAssociationPairStorageStatements.class).flavor(
                MySqlArtifactAssociationPairStorageStatements.class).flavor(
                SqlServerArtifactAssociationPairStorageStatements.class).flavor(
                OracleArtifactAssociationPairStorageStatements.class).flavor(
                PostgresArtifactAssociationPairStorageStatements.class).build();
    }

    @DataSourceAwareBean
    public SqlArtifactAssociationPairStorageStatements sqlArtifactAssociationPairStorageStatements() {
        // Calling the @Bean method here goes through the configuration class proxy, so it reuses
        // the registered factory bean instead of building a second one.
        return sqlArtifactAssociationPairStorageStatementsFactory().getObject();
    }

}
