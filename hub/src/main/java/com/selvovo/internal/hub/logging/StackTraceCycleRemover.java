package com.selvovo.internal.hub.logging;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class StackTraceCycleRemover {

	/** Number of frames to look for in the stacktrace */
	private static final int MAX_PREFIX_SIZE = 200;

	/** Max length of a prefix of stacktrace to consider as a cycle */
	private static final int MAX_CYCLE_SIZE = 12;

	public String[] removeCycles(String[] stackTrace) {
		// Tries each start offset up to 200 and removes only the first cycle found.
		for (int i = 0; i < MAX_PREFIX_SIZE; i++) {
			int cycleSize = determineCycleSize(stackTrace, i);
			if (cycleSize > 0) {
				return removeCycles(stackTrace, i, cycleSize);
			}
		}
		return stackTrace;
	}

	private String[] removeCycles(String[] stackTrace, int offset, int cycleSize) {
		// Needs at least 24 frames after the offset, whatever the actual cycle size.
		if ((stackTrace.length - offset) < (MAX_CYCLE_SIZE * 2)) {
			// we need at least two cycles to even consider removing them
			return stackTrace;
		}
		int endOfCycles = findEndOfCycles(stackTrace, offset, cycleSize);
		// Keeps one copy of the cycle: with offset 0, size 3 and cycles ending at 30, frames 27
		// onward are kept.
		int framesToSkip = endOfCycles - cycleSize;
		if (framesToSkip > 0) {
			List<String> frames = Stream.concat(getPrefix(stackTrace, offset),
					Arrays.stream(stackTrace).skip(framesToSkip))
					.collect(Collectors.toList());
			return frames.toArray(new String[0]);
		}
		return stackTrace;
	}

	private Stream<String> getPrefix(String[] stackTrace, int offset) {
		return ImmutableList.<String>builder()
				.addAll(Arrays.stream(stackTrace).limit(offset).collect(Collectors.toList()))
				.add("... (Removed identical cycles)")
				.build().stream();
	}

	private int determineCycleSize(String[] stackTrace, int offset) {
		// The smallest matching period wins, so a 2-frame loop is not reported as size 4.
		return IntStream.range(1, MAX_CYCLE_SIZE + 1)
				.filter(cycleSize -> startsWithCycleOfSize(stackTrace, offset, MAX_CYCLE_SIZE, cycleSize))
				.findFirst()
				.orElse(0);
	}

	private boolean startsWithCycleOfSize(String[] stackTrace, int offset, int lookAhead, int cycleSize) {
		// Requires offset plus lookAhead plus cycleSize frames so the comparison below stays in
		// bounds.
		if (stackTrace.length < (offset + lookAhead + cycleSize)) {
			// can't have a cycle bigger than we have frames for
			return false;
		}

		// check all the lines as they may not be identical immediately
		for (int i = offset; i < offset + lookAhead; i++) {
			if (!stackTrace[i].equals(stackTrace[i + cycleSize])) {
				return false;
			}
		}
		return true;
	}

	private int findEndOfCycles(String[] stackTrace, int offset, int cycleSize) {
		for (int i = offset; i < stackTrace.length; i += cycleSize) {
			// Compares one cycle against the next; the first mismatch marks where repetition ends.
			if (!startsWithCycleOfSize(stackTrace, i, cycleSize, cycleSize)) {
				return i;
			}
		}
		// Every step matched, so only the last cycle's worth of frames is kept.
		return stackTrace.length - cycleSize;
	}
}
