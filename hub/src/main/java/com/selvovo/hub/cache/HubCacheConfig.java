/*
 * Describes one named cache. Its three limits are optional: a limit left unset stays null and is
 * exposed as an empty Optional.
 */
package com.selvovo.hub.cache;

import java.time.Duration;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
public class HubCacheConfig {

	/**
	 * Lombok's NonNull makes building fail on a null cacheName.
	 */
	@NonNull
	@Getter
	public final String cacheName;
	public final Duration expirationAfterWrite;
	public final Duration expirationAfterAccess;
	public final Long maximumSize;
	
	public Optional<Duration> getExpirationAfterWrite(){
		return Optional.ofNullable(expirationAfterWrite);
	}
	
	public Optional<Duration> getExpirationAfterAccess(){
		return Optional.ofNullable(expirationAfterAccess);
	}
	public Optional<Long> getMaximumSize(){
		return Optional.ofNullable(maximumSize);
	}
}
