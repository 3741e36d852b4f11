/*
 * Provides the tracking statements for the service: a proxy factory is built with a default
 * implementation and four database flavors, and a second bean method exposes the statements object
 * taken from that proxy. Which flavor is used is decided by the proxy against the data source,
 * with the default as fallback.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactTrackingStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlArtifactTrackingStatements> sqlArtifactTrackingStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlArtifactTrackingStatements.class)
                .withDefault(DefaultSqlArtifactTrackingStatements.class)
                .flavor(DerbyArtifactTrackingStatements.class)
                .flavor(MySqlArtifactTrackingStatements.class)
                .flavor(OracleArtifactTrackingStatements.class)
                .flavor(SqlServerArtifactTrackingStatements.class)
                .build();
    }

    @DataSourceAwareBean
    public SqlArtifactTrackingStatements sqlArtifactTrackingStatements() {
        return sqlArtifactTrackingStatementsFactory().getObject();

    }
}
