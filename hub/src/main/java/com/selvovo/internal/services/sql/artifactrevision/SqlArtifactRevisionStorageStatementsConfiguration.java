/*
 * Registers a data-source-aware proxy over the revision statements interface, with a default
 * implementation and MySQL, Postgres and SQL Server flavors. The second bean returns whichever
 * implementation the proxy's getObject yields, and that is the statements instance the storage
 * service receives.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactRevisionStorageStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlArtifactRevisionStorageStatements> sqlArtifactRevisionStorageStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlArtifactRevisionStorageStatements.class)
                .withDefault(DefaultSqlArtifactRevisionStorageStatements.class)
                .flavor(MySqlArtifactRevisionStorageStatements.class)
                .flavor(PostgresArtifactRevisionStorageStatements.class)
                .flavor(SqlServerArtifactRevisionStorageStatements.class).build();
    }

    @DataSourceAwareBean
    public SqlArtifactRevisionStorageStatements sqlArtifactRevisionStorageStatements() {
        return sqlArtifactRevisionStorageStatementsFactory().getObject();
    }

}
