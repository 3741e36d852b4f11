/*
 * Builds CachingResultProvider instances around a given supplier, each created with the same
 * ten-second time-to-live constant.
 */
package com.selvovo.internal.services.rest;

import java.time.Duration;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

@Component
public class CountsCachingResultProviderFactory {

	private static final Duration TIME_TO_LIVE = Duration.ofSeconds(10);

	<T> CachingResultProvider<T> create(Supplier<T> supplier) {
		return new CachingResultProvider<T>(supplier, TIME_TO_LIVE);
	}
}
