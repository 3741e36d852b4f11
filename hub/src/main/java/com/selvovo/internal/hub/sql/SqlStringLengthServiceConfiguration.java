/*
 * Registers a DataSourceAwareProxy for SqlStringLengthService with DefaultSqlStringLengthService
 * as default and Utf8SqlStringLengthService as a flavor, then exposes the proxy's object as the
 * SqlStringLengthService bean.
 */
package com.selvovo.internal.hub.sql;

import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlStringLengthServiceConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlStringLengthService> sqlStringLengthServiceFactory() {
        return DataSourceAwareProxy.builder(SqlStringLengthService.class)
                .withDefault(DefaultSqlStringLengthService.class)
                .flavor(Utf8SqlStringLengthService.class)
                .build();
    }

    @DataSourceAwareBean
    public SqlStringLengthService sqlStringLengthService() {
        // Inside a Configuration class this call returns the container's factory bean rather than
        // building a second proxy.
        return sqlStringLengthServiceFactory().getObject();
    }

}
