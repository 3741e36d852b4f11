/*
 * Registers a factory bean that builds a data-source-aware proxy for the artifact reference
 * statements, with one default and two flavor implementations. A second bean method publishes the
 * object produced by that factory as the statements bean.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class for {@link SqlArtifactReferenceStatements}.
 */
@Configuration
public class SqlArtifactReferenceStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlArtifactReferenceStatements> sqlArtifactReferenceStatementsFactory() {
        return DataSourceAwareProxy
                .builder(SqlArtifactReferenceStatements.class)
                .withDefault(DefaultSqlArtifactReferenceStatements.class)
                .flavor(MySqlArtifactReferenceStatements.class)
                .flavor(SqlServerArtifactReferenceStatements.class)
                .build();
    }

    @DataSourceAwareBean
    public SqlArtifactReferenceStatements sqlArtifactReferenceStatements() {
        // Within this configuration class, the factory-method call is routed through the Spring
        // container, so it returns the registered factory bean.
        return sqlArtifactReferenceStatementsFactory().getObject();
    }
}
