/*
 * Before any call, resolve must succeed: it makes fresh bindings, applies the binding service,
 * evaluates the script, checks that every required name was declared, evaluates the internal API
 * and only then stores the engine. Each invokeSafely call times itself, submits invokeFunction to
 * an executor obtained from the provider and waits up to the timeout. Failures from the worker go
 * into an AtomicReference, are rethrown as ScriptException or NoSuchMethodException, and are then
 * mapped to InvalidScriptException or ScriptExecutionException. The engine and bindings fields are
 * state shared by resolve, getTimeout and every invocation.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.exceptions.ScriptExecutionException;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptBindingService;
import com.selvovo.hub.scripting.js.ScriptExecutor;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs named functions of one script in a sandboxed engine, each call on its own executor under a
 * timeout read from the script's scriptTimeout binding.
 */
public class DefaultScriptExecutor implements ScriptExecutor {

	/**
	 * Base name only; invocationTimer appends the model id, so each script gets its own timer.
	 */
	static final MetricsName INVOKE_METRICS_NAME = MetricsName.name(DefaultScriptExecutor.class, "invoke");
	/**
	 * Key looked up in the engine-scope bindings by getTimeout.
	 */
	private static final String TIMEOUT_PROPERTY = "scriptTimeout";
	/**
	 * In minutes.
	 */
	private static final long DEFAULT_TIMEOUT = 5;

	private final ScriptModel model;
	private final ScriptBindingService scriptBindingsService;
	private final ScriptApiResolver scriptApiResolver;
	private final SandboxedScriptEngineProvider engineProvider;
	private final SandboxedScriptBindingsFactory bindingsFactory;
	private final ScriptExecutorServiceProvider scriptExecutorProvider;
	private final List<String> functionNames;
	private final ExecutorShutdownService executorShutdownService;
	private final MetricsService metricsService;
	private final Logger logger;
	/**
	 * Null until resolve completes; while null, getScriptEngine throws and getTimeout uses the
	 * default.
	 */
	@Nullable
	private ScriptEngine scriptEngine;
	/**
	 * Set at the start of resolve even if resolve later fails; setBindings needs it non-null, so
	 * running anything before resolve throws NullPointerException.
	 */
	@Nullable
	private Bindings bindings;

	public DefaultScriptExecutor(@NonNull SandboxedScriptEngineProvider engineProvider,
			@NonNull SandboxedScriptBindingsFactory bindingsFactory,
			@NonNull ScriptBindingService scriptBindingsService, @NonNull ScriptApiResolver scriptApiResolver,
			@NonNull ScriptModel model, @NonNull ScriptExecutorServiceProvider scriptExecutorProvider,
			@NonNull ExecutorShutdownService shutdownService, @NonNull MetricsService metricsService,
			@NonNull String... functionNames) {
		this.engineProvider = checkNotNull(engineProvider);
		this.bindingsFactory = checkNotNull(bindingsFactory);
		this.scriptBindingsService = checkNotNull(scriptBindingsService);
		this.scriptApiResolver = checkNotNull(scriptApiResolver);
		// ImmutableList.copyOf throws NullPointerException on a null element, so each required
		// function name is non-null.
		this.functionNames = ImmutableList.copyOf(functionNames);
		this.model = checkNotNull(model);
		this.scriptExecutorProvider = checkNotNull(scriptExecutorProvider);
		this.executorShutdownService = checkNotNull(shutdownService);
		this.metricsService = checkNotNull(metricsService);
		this.logger = LoggerFactory.getLogger(DefaultScriptExecutor.class);
	}

	@Override
	public void resolve(@NonNull ScriptBindingContext bindingContext) throws InvalidScriptException {
		checkNotNull(bindingContext, "Must provide bindingContext");

		// Kept local until resolve finishes, so a failed evaluation leaves the field unset.
		final ScriptEngine scriptEngine = engineProvider.get();
		// Fresh bindings are made per resolve and reapplied to the engine before every evaluation
		// or call.
		this.bindings = bindingsFactory.createNewBindings(scriptEngine);

		run(scriptEngine, engine -> {
			// Applied before the script runs so the script can use what the binding service
			// supplies.
			scriptBindingsService.apply(engine, getModel(), bindingContext);

			try {
				final String scriptContent = getModel().getContent();
				// A null body is rejected before eval rather than passed to the engine.
				if (scriptContent == null) {
					throw new InvalidScriptException(getModel(), "Extension has no content.");
				}
				engine.eval(ExecutableScriptContent.create(scriptContent).getExecutableContent());
			} catch (ScriptException e) {
				throw new InvalidScriptException(getModel(),
						MessageFormat.format("Evaluation error: {0}", e.getMessage()), e);
			}

			// Required functions are checked after the user script runs, since that is when they
			// enter the engine bindings; the internal API is evaluated after, so its names cannot
			// satisfy the check.
			checkBindings(engine);
			// CheckedExecutor.run is used here because the Function passed to run cannot throw the
			// ScriptException that eval declares.
			CheckedExecutor.run(() -> engine.eval(getInternalScriptApi()));
			return true;
		});

		// The engine is published only after resolve succeeds; until then getScriptEngine fails
		// its null check.
		this.scriptEngine = scriptEngine;
	}

	String getInternalScriptApi() {
		return ExecutableScriptContent.create(scriptApiResolver.resolve()).getExecutableContent();
	}

	public ScriptModel getModel() {
		return model;
	}

	@NonNull
	@Override
	public ScriptEngine getScriptEngine() {
		// Throws NullPointerException if resolve has not succeeded.
		return checkNotNull(scriptEngine);
	}

	@NonNull
	ScriptBindingService getScriptBindings() {
		return scriptBindingsService;
	}

	@NonNull
	private InvalidScriptException functionNotDeclaredException(@NonNull String functionName,
			@Nullable Throwable cause) {
		return new InvalidScriptException(getModel(),
				MessageFormat.format("Extension must declare a function named \"{0}\"", functionName), cause);
	}

	@NonNull
	private ScriptExecutionException scriptExecutionException(@NonNull ScriptException e) {
		return new ScriptExecutionException(getModel(), e.getMessage(), e);
	}

	@NonNull
	private RuntimeException wrapInScriptException(@NonNull RuntimeException e) {
		// Exceptions already tied to the script model pass through unchanged so they are not
		// wrapped twice.
		return InvalidScriptException.class.isInstance(e) || ScriptExecutionException.class.isInstance(e) ? e
				: new ScriptExecutionException(getModel(), e.getMessage(), e);
	}

	@Nullable
	@Override
	public <T> T safeCast(@NonNull Class<T> expectedType, @Nullable Object result) {
		try {
			// Casting null never fails, so a null result passes through as null.
			return expectedType.cast(result);
		} catch (final ClassCastException e) {
			// Reached only when result is non-null, since a null cast cannot throw, so this
			// checkNotNull holds.
			throw new InvalidScriptException(getModel(),
					MessageFormat.format("Expected extension to return {0} but got {1}", expectedType.getSimpleName(),
							checkNotNull(result).getClass().getSimpleName()),
					e);
		}
	}

	@Nullable
	@Override
	public <V> V invokeSafely(@NonNull Class<V> expectedType, @NonNull String functionName, @Nullable Object... args) {
		try {
			// NoSuchMethodException means the named function is absent, ScriptException is a
			// script failure, other runtime errors are wrapped, and a stack overflow gets its own
			// message.
			return safeCast(expectedType, invokeFunctionWithTimeout(functionName, args));
		} catch (final NoSuchMethodException e) {
			throw functionNotDeclaredException(functionName, e);
		} catch (final ScriptException e) {
			throw scriptExecutionException(e);
		} catch (final RuntimeException e) {
			throw wrapInScriptException(e);
		} catch (final StackOverflowError e) {
			throw new ScriptExecutionException(getModel(),
					"Extension caused a stack overflow error. Please fix the extension and try again.", e);
		}
	}

	@Nullable
	private Object invokeFunctionWithTimeout(@NonNull String functionName, @Nullable Object... args)
			throws ScriptException, NoSuchMethodException {

		// Try-with-resources stops the timer on success, timeout and failure alike, so every
		// outcome is measured.
		try (Timer.TimerContext timer = invocationTimer()) {

			// Read anew on every call from the engine bindings.
			final Duration timeout = getTimeout();
			// Failures from the worker are carried out through this reference because the executor
			// callback can only return a result.
			final AtomicReference<Exception> exception = new AtomicReference<>();
			final Object result = invokeFunctionWithTimeout(functionName, timeout, exception, args);
			// When no failure was recorded the reference holds null, nothing is thrown and the
			// result is returned.
			handleFunctionInvocationException(exception.get(), timeout);
			return result;
		}
	}

	private Object invokeFunctionWithTimeout(@NonNull String functionName, @NonNull Duration timeout,
			@NonNull AtomicReference<Exception> exception, @Nullable Object... args) {
		final Object result = executorShutdownService.executeAndShutdown(scriptExecutorProvider.get(), false, logger,
				executorService -> {
					final Future<Object> future = executorService
							.submit(() -> invokeFunction(functionName, args));

					try {
						// With the default of 5 minutes this waits 300000 ms.
						return future.get(timeout.toMillis(), TimeUnit.MILLISECONDS);
					} catch (final TimeoutException e) {
						// Interrupts the script thread so a runaway script does not keep running
						// after the caller gives up.
						future.cancel(true);
						exception.set(e);
					} catch (final ExecutionException | InterruptedException e) {
						exception.set(e);
					}
					// On any failure the callback returns null; the real outcome is in the
					// exception reference.
					return null;
				});
		return result;
	}

	private void handleFunctionInvocationException(@Nullable Exception e, @NonNull Duration timeout)
			throws ScriptException, NoSuchMethodException {
		// Reports whole minutes, e.g. "Timed out after 5 minutes." for the default.
		if (e instanceof TimeoutException) {
			throw new ScriptException(
					MessageFormat.format("Timed out after {0} minutes.", timeout.toMinutes()));
		} else if (e instanceof ExecutionException || e instanceof InterruptedException) {
			// Checked exceptions thrown by the script arrive wrapped, so the cause is unwrapped to
			// keep NoSuchMethodException and ScriptException as themselves.
			final Throwable cause = e.getCause();
			// An exception with no cause, such as a plain InterruptedException, is propagated as
			// itself.
			if (cause == null) {
				throw CheckedExecutor.propagate(e);
			} else if (cause instanceof NoSuchMethodException) {
				throw (NoSuchMethodException)cause;
			} else if (cause instanceof ScriptException) {
				throw (ScriptException)cause;
			} else {
				throw CheckedExecutor.propagate(cause);
			}
		}
	}

	@Nullable
	Object invokeFunction(@NonNull String functionName, @Nullable Object... args)
			throws ScriptException, NoSuchMethodException {
		// Runs on the worker thread; the bindings are reapplied to the engine before the function
		// is looked up.
		return runWithThrowing(checkNotNull(getScriptEngine()),
				engine -> ((Invocable)engine).invokeFunction(functionName, args));
	}

	/**
	 * Lets runWithThrowing pass through the two checked exceptions that invokeFunction declares,
	 * which java.util.function.Function cannot do.
	 */
	@FunctionalInterface
	private interface ThrowingFunction<T,R> {
		R apply(T t) throws ScriptException,NoSuchMethodException;
	}

	/**
	 * For work that throws no checked exceptions; bindings are set first so the engine sees this
	 * executor's bindings.
	 */
	private Object run(ScriptEngine engine, Function<ScriptEngine, Object> function) {
		setBindings(engine);
		return function.apply(engine);
	}

	/**
	 * Same as run, but for calls that throw ScriptException or NoSuchMethodException.
	 */
	private Object runWithThrowing(ScriptEngine engine, ThrowingFunction<ScriptEngine, Object> function) throws ScriptException,NoSuchMethodException  {
		setBindings(engine);
		return function.apply(engine);
	}

	private void setBindings(ScriptEngine engine) {
		// The same bindings object is reused on every call, so values the script stored there
		// persist between calls.
		engine.setBindings(checkNotNull(bindings), ScriptContext.ENGINE_SCOPE);
	}

	/**
	 * The script may set scriptTimeout as a number of minutes; fractions round up, e.g. 0.2 gives
	 * 1 minute, and zero, negative or non-number values fall back to 5.
	 */
	Duration getTimeout() {
		// Before resolve there is no engine, so the default applies.
		final long timeoutInMinutes = Optional //
				.ofNullable(scriptEngine) //
				.map(engine -> engine.getBindings(ScriptContext.ENGINE_SCOPE).get(TIMEOUT_PROPERTY)) //
				.filter(Number.class::isInstance) //
				.map(Number.class::cast) //
				.map(Number::doubleValue) //
				.map(Math::ceil) //
				.map(Number::longValue) //
				.filter(minutes -> minutes > 0) // ensure positive
				.orElse(DEFAULT_TIMEOUT);

		// For example, a binding of 2.5 rounds up to 3 minutes, while -1 fails the positive filter
		// and gives 5.
		return Duration.ofMinutes(timeoutInMinutes);
	}

	@NonNull
	List<String> getFunctionNames() {
		return this.functionNames;
	}

	private void checkBindings(@NonNull ScriptEngine engine) {
		// Names are checked in list order; the first one missing throws and stops the check.
		functionNames.forEach(function -> {
			// Only the presence of the name is tested, not whether its value is a function.
			if (!engine.getBindings(ScriptContext.ENGINE_SCOPE).containsKey(function)) {
				throw functionNotDeclaredException(function, null);
			}
		});
	}

	private Timer.TimerContext invocationTimer() {
		// For example, a model with id "abc" is timed under INVOKE_METRICS_NAME extended with
		// "abc".
		final MetricsName name = MetricsName.name(INVOKE_METRICS_NAME, getModel().getId());
		return metricsService.timer(name).time();
	}
}
