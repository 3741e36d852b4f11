/*
 * Registers the statements through a data-source-aware proxy whose builder holds the default
 * implementation plus the MySQL and SQL Server flavours. The second method exposes the object the
 * proxy produces as the statements bean that the storage service injects.
 */
package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactHandleWithSummaryStorageStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlArtifactHandleWithSummaryStorageStatements> sqlArtifactHandleWithSummaryStorageStatementsFactory() {
        return DataSourceAwareProxy.builder(SqlArtifactHandleWithSummaryStorageStatements.class)
                .withDefault(DefaultSqlArtifactHandleWithSummaryStorageStatements.class)
                .flavor(MySqlArtifactHandleWithSummaryStorageStatements.class)
                .flavor(SqlServerSqlArtifactHandleWithSummaryStorageStatements.class).build();
    }

    @DataSourceAwareBean
    public SqlArtifactHandleWithSummaryStorageStatements sqlArtifactHandleWithSummaryStorageStatements() {
        // Delegates to the factory method above, so the statements object comes from the proxy
        // rather than being constructed here.
        return sqlArtifactHandleWithSummaryStorageStatementsFactory().getObject();
    }

}
