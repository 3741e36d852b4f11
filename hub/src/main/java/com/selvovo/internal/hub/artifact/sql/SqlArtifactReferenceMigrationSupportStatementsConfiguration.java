/*
 * Registers a factory bean that builds a proxy for the migration support statements from a default
 * implementation and two flavor implementations. A second bean method exposes the object that this
 * factory produces, and the migratable store takes it by injection as its support statements.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class for supporting statement providers for
 * {@link SqlArtifactReferenceMigratablePersistenceStore}.
 */
@Configuration
public class SqlArtifactReferenceMigrationSupportStatementsConfiguration {
    @Bean
    public DataSourceAwareProxy<SqlArtifactReferenceMigrationSupportStatements> sqlArtifactReferenceMigrationSupportStatementsFactory() {
        return DataSourceAwareProxy
                .builder(SqlArtifactReferenceMigrationSupportStatements.class)
                .withDefault(DefaultSqlArtifactReferenceMigrationSupportStatements.class)
                .flavor(MySqlArtifactReferenceMigrationSupportStatements.class)
                .flavor(SqlServerArtifactReferenceMigrationSupportStatements.class)
                .build();
    }

    @DataSourceAwareBean
    public SqlArtifactReferenceMigrationSupportStatements sqlArtifactReferenceMigrationSupportStatements() {
        // Because this is a Spring configuration class, the call to the factory method goes
        // through the container and returns the registered factory bean, not a new builder result.
        return sqlArtifactReferenceMigrationSupportStatementsFactory().getObject();
    }
}
