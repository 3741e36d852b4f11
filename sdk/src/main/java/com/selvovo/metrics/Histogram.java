package com.selvovo.metrics;

public interface Histogram {

	void update(long value);
}
