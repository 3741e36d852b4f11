/*
 * Wires a data-source-aware proxy for the statements interface, with the default implementation as
 * fallback and the Derby, Oracle and SQL Server flavors registered alongside, each flavor carrying
 * its own data source matcher. The second method publishes the object the factory yields as the
 * statements bean.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactSearchResultSqlStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<ArtifactSearchResultSqlStatements> artifactSearchResultSqlStatementsFactory() {
        return DataSourceAwareProxy.builder(ArtifactSearchResultSqlStatements.class)
                .withDefault(DefaultArtifactSearchResultSqlStatements.class)
                .flavor(DerbyArtifactSearchResultSqlStatements.class)
                .flavor(OracleArtifactSearchResultSqlStatements.class)
                .flavor(SqlServerArtifactSearchResultSqlStatements.class).build();
    }

    @DataSourceAwareBean
    public ArtifactSearchResultSqlStatements artifactSearchResultSqlStatements() {
        return artifactSearchResultSqlStatementsFactory().getObject();
    }

}
