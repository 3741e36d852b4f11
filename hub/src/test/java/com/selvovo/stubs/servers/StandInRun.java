package com.selvovo.stubs.servers;

/**
 * A tool's stand-in for a connector test: started in the test's JVM on a free port, or, when the system property
 * {@code stand-in.url} names one already started from servers.jar with the same user and secret, that one.
 */
public final class StandInRun implements AutoCloseable {

	private final StandIn started;
	private final String url;

	private StandInRun(StandIn started, String url) {
		this.started = started;
		this.url = url;
	}

	public static StandInRun start(StandIn standIn) {
		String external = System.getProperty("stand-in.url");
		if (external != null && !external.isEmpty()) {
			return new StandInRun(null, external);
		}
		// Port 0 takes a free port, so url() is read only after starting.
		standIn.start(0);
		return new StandInRun(standIn, standIn.url());
	}

	public String url() {
		return url;
	}

	@Override
	public void close() {
		if (started != null) {
			started.stop();
		}
	}
}
