/*
 * Registers a primary JdbcTemplate and a JDBC-backed lock registry, both on the distributed-locks
 * data source, so lock rows live in that database.
 */
package com.selvovo.hub.sql.lock;

import com.selvovo.internal.hub.sql.datasource.DistributedLocksDataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.integration.jdbc.lock.DefaultLockRepository;
import org.springframework.integration.jdbc.lock.JdbcLockRegistry;
import org.springframework.integration.support.locks.LockRegistry;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
class LockRegistryConfiguration {

	@Bean
	@Primary
	JdbcTemplate jdbcTemplate(DistributedLocksDataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	@Bean
	@Primary
	public LockRegistry lockRegistry(DistributedLocksDataSource dataSource) {
		DefaultLockRepository lockRepository = new DefaultLockRepository(dataSource);
		// Lock rows older than 5000 ms count as expired and may be taken by another instance; the
		// 3000 ms heartbeat refreshes them first.
		lockRepository.setTimeToLive(5000);
		// Called by hand because the container does not manage this object, which is created with
		// new.
		lockRepository.afterPropertiesSet();
		return new JdbcLockRegistry(lockRepository);
	}

}
