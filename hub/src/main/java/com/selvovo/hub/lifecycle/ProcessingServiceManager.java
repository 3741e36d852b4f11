/*
 * Contract for starting, stopping and querying processing, where restartIfStarted returns an
 * optional Future.
 */
package com.selvovo.hub.lifecycle;

import java.util.Optional;
import java.util.concurrent.Future;

public interface ProcessingServiceManager {

	Future<?> start();

	boolean isStarted();

	boolean isStarting();

	void stop();

	Optional<Future<?>> restartIfStarted();
}
