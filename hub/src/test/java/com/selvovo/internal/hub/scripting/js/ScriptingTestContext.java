package com.selvovo.internal.hub.scripting.js;

import static org.mockito.Mockito.mock;

import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.executor.ThreadDumper;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptBindingService;
import com.selvovo.internal.hub.scripting.js.api.DefaultScriptBindingProvider;
import com.selvovo.internal.hub.scripting.js.api.DefaultScriptFragmentProvider;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.noop.NoOpMetricsService;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test support: the hub's script executor machinery (sandboxed Nashorn engine, bindings, internal script API
 * fragments) wired by Spring as the hub wires it, plus the given script factories and fragment providers.
 */
public final class ScriptingTestContext {

    /**
     * Static helpers only.
     */
    private ScriptingTestContext() {
    }

    /**
     * The caller's components join the fixed set before the single refresh, so they are wired
     * together with it. The caller must close the returned context.
     */
    public static AnnotationConfigApplicationContext start(Class<?>... components) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // The executor machinery needs metrics and error reporting, but these tests check neither,
        // so a no-op and a mock stand in.
        context.registerBean(MetricsService.class, NoOpMetricsService::new);
        context.registerBean(ApplicationErrorService.class, () -> mock(ApplicationErrorService.class));
        context.register(ThreadDumper.class, ExecutorShutdownService.class, SandboxedScriptEngineProvider.class,
                SandboxedScriptBindingsFactory.class, ScriptExecutorServiceProvider.class, ScriptApiResolver.class,
                ScriptBindingService.class, DefaultScriptBindingProvider.class,
                ThreadInternalApiScriptBindingProvider.class, DefaultScriptFragmentProvider.class,
                DefaultScriptExecutorFactory.class, DefaultScriptTemplateService.class);
        context.register(components);
        context.refresh();
        return context;
    }

    public static String template(AnnotationConfigApplicationContext context, ScriptType type) {
        return context.getBean(DefaultScriptTemplateService.class).retrieve(type);
    }

    /**
     * Id and name come from the type. For example, PAYLOAD_TRANSFORMATION gives id
     * "script-PAYLOAD_TRANSFORMATION".
     */
    public static ScriptModel model(ScriptType type, String content) {
        return ScriptModel.builder().id("script-" + type.name()).name(type.name()).type(type).content(content)
                .create();
    }
}
