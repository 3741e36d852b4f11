package com.selvovo.internal.hub.scripting.js.payload;

import static com.selvovo.internal.hub.scripting.js.ScriptingTestContext.model;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.ImmutableListMultimap;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.exceptions.ScriptExecutionException;
import com.selvovo.internal.hub.scripting.js.ScriptingTestContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class PayloadTransformScriptExecutionTest {

    private static AnnotationConfigApplicationContext context;
    private static DefaultPayloadTransformService service;

    @BeforeAll
    static void start() {
        // Built once per class on top of the shared scripting setup, and closed after all tests.
        context = ScriptingTestContext.start(PayloadTransformScriptFragmentProvider.class,
                PayloadTransformScriptFactory.class, DefaultPayloadTransformService.class);
        service = context.getBean(DefaultPayloadTransformService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void templateReturnsThePayloadAsTheOnlyItem() {
        String template = ScriptingTestContext.template(context, ScriptType.PAYLOAD_TRANSFORMATION);

        List<Map<String, Object>> items = service.transform(model(ScriptType.PAYLOAD_TRANSFORMATION, template),
                Map.of("id", "A-1", "n", 2), ImmutableListMultimap.of(), ImmutableListMultimap.of());

        assertThat(items).hasSize(1);
        // Numbers come back from the script as doubles, so the int 2 reads as 2.0.
        assertThat(items.get(0)).containsEntry("id", "A-1").containsEntry("n", 2.0);
    }

    @Test
    void scriptSplitsThePayloadUsingParametersAndHeaders() {
        // Parameters and headers are multimaps and arrive as one array per key.
        // headers['X-Source'][1] is "second".
        String script = "function transformPayload(payload, parameters, headers) {\n"
                + "  return payload.items.map(function (item) {\n"
                + "    return { id: item, project: parameters.project[0], source: headers['X-Source'][1] };\n"
                + "  });\n"
                + "}";

        List<Map<String, Object>> items = service.transform(model(ScriptType.PAYLOAD_TRANSFORMATION, script),
                Map.of("items", List.of("a", "b")), ImmutableListMultimap.of("project", "P"),
                ImmutableListMultimap.of("X-Source", "first", "X-Source", "second"));

        // One output map per payload item, in input order.
        assertThat(items).containsExactly(Map.of("id", "a", "project", "P", "source", "second"),
                Map.of("id", "b", "project", "P", "source", "second"));
    }

    @Test
    void scriptResultsThatAreNotListsOfObjectsAreRejected() {
        // The function must be named transformPayload and must return a list of maps with no null
        // elements. Each breach is an InvalidScriptException with its own message.
        assertThatThrownBy(() -> run("function transformPayload(p) { return [ 1 ]; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("list of maps");
        assertThatThrownBy(() -> run("function transformPayload(p) { return [ null ]; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("without any null elements");
        assertThatThrownBy(() -> run("function transformPayload(p) { }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("return a value");
        assertThatThrownBy(() -> run("function somethingElse(p) { return [ p ]; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("transformPayload");
        // A model of another script type fails with IllegalArgumentException, not
        // InvalidScriptException.
        assertThatThrownBy(() -> service.transform(model(ScriptType.PERSON_MAPPING, "function transformPayload(p) {}"),
                Map.of(), ImmutableListMultimap.of(), ImmutableListMultimap.of()))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void sandboxExposesOnlyWhitelistedJavaClasses() {
        // java.lang.System lies outside the sandbox and fails at execution. java.util.UUID is
        // allowed, and its string form has 36 characters.
        assertThatThrownBy(() -> run("function transformPayload(p) {"
                + " return [ { home: String(java.lang.System.getProperty('user.home')) } ]; }"))
                .isInstanceOf(ScriptExecutionException.class);
        assertThat(run("function transformPayload(p) {"
                + " return [ { id: String(java.util.UUID.nameUUIDFromBytes([1, 2])) } ]; }").get(0).get("id"))
                .asString().hasSize(36);
    }

    /**
     * One-entry payload, no parameters and no headers.
     */
    private static List<Map<String, Object>> run(String script) {
        return service.transform(model(ScriptType.PAYLOAD_TRANSFORMATION, script), Map.of("a", "b"),
                ImmutableListMultimap.of(), ImmutableListMultimap.of());
    }
}
