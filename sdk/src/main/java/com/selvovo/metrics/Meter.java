package com.selvovo.metrics;

public interface Meter {

	void mark();
}
