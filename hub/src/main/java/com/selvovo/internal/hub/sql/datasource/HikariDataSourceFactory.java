package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.springframework.stereotype.Component;

/**
 * A factory to construct and configure {@link HikariDataSource}s from a given {@link HikariConfig}
 */
@Component
public class HikariDataSourceFactory {

    /**
     * Construct a {@link HikariDataSource} from the given {@link HikariConfig}
     */
    public HikariDataSource createDataSource(HikariConfig hikariConfig) {
        Preconditions.checkNotNull(hikariConfig, "Must provide an hikariConfig");

        HikariDataSource dataSource = new HikariDataSource();
        // Copies every setting from the config onto a fresh pool, so later changes to the config
        // do not reach this pool.
        hikariConfig.copyStateTo(dataSource);
        return dataSource;
    }

}
