/*
 * Supplies a HikariCP pool configuration when available, otherwise an empty Optional.
 */
package com.selvovo.hub.sql.datasource;

import com.zaxxer.hikari.HikariConfig;

import java.util.Optional;

public interface HikariConfigProvider {
	Optional<HikariConfig> get();
}
