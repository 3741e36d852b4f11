/*
 * Log4j rewrite policy that masks secrets and flattens each event into one message: line breaks
 * become tab-indented continuation lines, and any throwable is rendered as a masked, indented
 * stack trace appended to the text, with the event's own throwable cleared. install() reroutes the
 * root logger through a RewriteAppender that forwards to the root's former appenders using this
 * policy.
 */
package com.selvovo.internal.hub.logging;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.logging.masking.LogFilterService;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.rewrite.RewriteAppender;
import org.apache.logging.log4j.core.appender.rewrite.RewritePolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.impl.ThrowableProxy;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.util.Strings;
import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class HubLogRewritePolicy implements RewritePolicy {
	private static final char LINE_PREFIX = '\t';
	/**
	 * A platform line separator followed by a tab, so continuation lines sit indented under the
	 * first line.
	 */
	private static final String LINE_BREAK_REPLACEMENT = Strings.LINE_SEPARATOR + LINE_PREFIX;
	
	/**
	 * CRLF matches as one break and a lone CR only when no LF follows, so a CRLF pair is never
	 * counted twice.
	 */
	private static final Pattern NEWLINE_PATTERN = Pattern.compile("(\\r\\n|\\n|\\r(?!\\n))");
	/**
	 * Package prefixes handed to Log4j's extended stack trace rendering; frames from them are
	 * suppressed to shorten the trace.
	 */
	private static final List<String> PACKAGES_TO_SUPPRESS = ImmutableList
			.<String> builder()
			.add(
					"org.springframework.aop",
					"org.springframework.cglib",
					"org.springframework.util.ReflectionUtils",
					"org.springframework.cloud.context.scope",
					"java.lang.reflect.Method",
					"sun.reflect",
					"org.apache.tomcat",
					"org.apache.catalina",
					"org.apache.coyote",
					"org.springframework.web",
					"org.springframework.security",
					"org.springframework.boot.actuate.metrics.web.servlet").build();

	private final LogFilterService logFilterService;
	private final StackTraceCycleRemover stackTraceCycleRemover;

	public HubLogRewritePolicy(LogFilterService logFilterService, StackTraceCycleRemover stackTraceCycleRemover) {
		this.logFilterService = logFilterService;
		this.stackTraceCycleRemover = stackTraceCycleRemover;
	}

	@Override
	public LogEvent rewrite(@Nullable LogEvent source) {
		// The trace is already folded into the message text, so both throwable fields are cleared
		// to keep layouts from printing the unmasked trace a second time.
		return new Log4jLogEvent.Builder(source).setMessage(computeNewMessage(Preconditions.checkNotNull(source)))
				.setThrownProxy(null).setThrown(null).build();

	}

	public void install() {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		LoggerConfig rootConfig = ctx.getConfiguration().getRootLogger();

		// The root's appender references are copied before removal, so the rewrite appender
		// forwards to exactly the appenders the root had.
		AppenderRef[] originalAppenders = rootConfig.getAppenderRefs().toArray(new AppenderRef[0]);
		// Removes every appender attached to the root by name; afterwards the rewrite appender is
		// the only one attached.
		rootConfig.getAppenders().keySet().forEach(rootConfig::removeAppender);

		Appender rewriteAppender = RewriteAppender.createAppender("hubLogrewriter", "false", originalAppenders,
				ctx.getConfiguration(), this, null);
		ctx.getConfiguration().addAppender(rewriteAppender);
		rootConfig.addAppender(rewriteAppender, null, null);
		rewriteAppender.start();

		// Pushes the changed root configuration out to the live loggers.
		ctx.updateLoggers();
	}

	private SimpleMessage computeNewMessage(LogEvent event) {
		String message = event.getMessage().getFormattedMessage();
		message = logFilterService.maskSecrets(event.getLoggerName(), message);
		message = replaceNewlines(message);

		String thrownStr = getThrowableAsString(event);
		if (thrownStr != null) {
			message += computeStacktraceMessage(event, thrownStr);
		}

		return new SimpleMessage(message);
	}

	@Nullable
	String getThrowableAsString(LogEvent event) {
		ThrowableProxy proxy = event.getThrownProxy();
		if (proxy != null) {
			return proxy.getExtendedStackTraceAsString(PACKAGES_TO_SUPPRESS, "");
		}
		return null;
	}

	String replaceNewlines(String message) {
		Preconditions.checkNotNull(message);
		// Example: "a\nb\n" becomes "a", separator, tab, "b", separator, tab; the trailing-tab
		// pattern then strips the last tab, leaving a trailing separator.
		return NEWLINE_PATTERN.matcher(message).replaceAll(LINE_BREAK_REPLACEMENT)
				.replaceAll(LINE_PREFIX + "+$", "");
	}

	private String computeStacktraceMessage(LogEvent event, String thrownStr) {
		String[] stackTrace = thrownStr.split("\n");

		// Cycle trimming runs only for StackOverflowError, whose trace is typically a long repeat
		// of the same recursive frames.
		if (Preconditions.checkNotNull(event).getThrown() instanceof StackOverflowError) {
			stackTrace = stackTraceCycleRemover.removeCycles(stackTrace);
		}

		// Each trace line is masked on its own and tab-indented; the block is framed by separators
		// so it starts on a new line after the message and ends with one.
		return Strings.LINE_SEPARATOR
				+ Arrays.stream(stackTrace)
						.map(s -> LINE_PREFIX + replaceNewlines(logFilterService.maskSecrets(event.getLoggerName(), s)))
						.collect(Collectors.joining(Strings.LINE_SEPARATOR)) + Strings.LINE_SEPARATOR;
	}
}
