/*
 * Spring component that builds script executors. Its constructor receives the engine provider,
 * bindings factory, binding service, executor-service provider, API resolver, shutdown service and
 * metrics service once. Each call to create hands these same instances, together with the given
 * ScriptModel and function names, to a new DefaultScriptExecutor. Every executor therefore shares
 * the collaborators but gets its own model.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptBindingService;
import com.selvovo.hub.scripting.js.ScriptExecutor;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;
import com.selvovo.metrics.MetricsService;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.stereotype.Component;

@Component
public class DefaultScriptExecutorFactory implements ScriptExecutorFactory {

	private final SandboxedScriptEngineProvider engineProvider;
	private final SandboxedScriptBindingsFactory bindingsFactory;
	private final ScriptBindingService scriptBindingsService;
	private final ScriptExecutorServiceProvider scriptExecutorProvider;
	private final ScriptApiResolver scriptApiResolver;
	private final ExecutorShutdownService executorShutdownService;
	private final MetricsService metricsService;

	@Inject
	public DefaultScriptExecutorFactory(@NonNull SandboxedScriptEngineProvider engineProvider,
			@NonNull SandboxedScriptBindingsFactory bindingsFactory,
			@NonNull ScriptBindingService scriptBindingsService,
			@NonNull ScriptExecutorServiceProvider scriptExecutorProvider,
			@NonNull ScriptApiResolver scriptApiResolver,
			@NonNull ExecutorShutdownService shutdownService,
			@NonNull MetricsService metricsService) {
		this.engineProvider = checkNotNull(engineProvider);
		this.bindingsFactory = bindingsFactory;
		this.scriptBindingsService = checkNotNull(scriptBindingsService);
		this.scriptExecutorProvider = checkNotNull(scriptExecutorProvider);
		this.scriptApiResolver = checkNotNull(scriptApiResolver);
		this.executorShutdownService = checkNotNull(shutdownService);
		this.metricsService = checkNotNull(metricsService);
	}

	/**
	 * Returns a fresh executor on each call and keeps no reference to it; functionNames is
	 * forwarded unchanged, including when empty.
	 */
	@Override
	public ScriptExecutor create(ScriptModel scriptModel, @NonNull String... functionNames) {
		return new DefaultScriptExecutor(//
				engineProvider, //
				bindingsFactory, //
				scriptBindingsService, //
				scriptApiResolver, //
				scriptModel, //
				scriptExecutorProvider, //
				executorShutdownService, //
				metricsService, //
				functionNames);
	}

}
