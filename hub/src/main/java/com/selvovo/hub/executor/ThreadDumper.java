/*
 * Captures every live JVM thread through ThreadMXBean and writes two sections: each ThreadInfo's
 * own summary, then each thread's id, name and full stack. The String form collects that
 * PrintWriter output in memory.
 */
package com.selvovo.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.MessageFormat;
import java.util.Arrays;

import org.springframework.stereotype.Component;

@Component
public class ThreadDumper {

	public String dumpAllThreads() {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);

		dumpAllThreads(out);
		out.flush();
		return writer.toString();
	}

	
	/**
	 * Performs a stack dump and writes the results to a print writer.
	 * @param writer a print writer. Must not be null.
	 */
	public void dumpAllThreads(PrintWriter writer) {
		
		checkNotNull(writer);

		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// Both flags request locked monitors and synchronizers; ThreadInfo.toString truncates long
		// stacks, which the second, full-stack section makes up for.
		ThreadInfo[] infos = bean.dumpAllThreads(true, true);
		writer.println("All threads summary:");
		writer.println();
		for (ThreadInfo info : infos) {
			writer.println(info.toString());
		}
		writer.println();
		writer.println("All threads complete stack trace:");
		writer.println();
		for (ThreadInfo info : infos) {
			writer.println(MessageFormat.format("Thread id {0} name {1}", info.getThreadId(), info.getThreadName()));
			for (StackTraceElement stackElement : Arrays.asList(info.getStackTrace())) {
				writer.print("\tat ");
				writer.println(stackElement);
			}
		}
	}
}
