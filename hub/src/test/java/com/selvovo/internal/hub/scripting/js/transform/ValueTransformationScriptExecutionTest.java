package com.selvovo.internal.hub.scripting.js.transform;

import static com.selvovo.internal.hub.scripting.js.ScriptingTestContext.model;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.ScriptingTestContext;
import com.selvovo.internal.hub.type.DefaultValueTypeService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ValueTransformationScriptExecutionTest {

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() {
        // The type service and supported types turn declared names such as 'String' and 'Long'
        // into value types.
        context = ScriptingTestContext.start(ValueTransformationScriptFragmentProvider.class,
                DefaultValueTypeService.class, ValueTransformationScriptSupportedTypes.class,
                ValueTransformationScriptFactory.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void templateDeclaresStringsAndReturnsTheValueUnchanged() {
        ValueTransformationScript script = resolve(
                ScriptingTestContext.template(context, ScriptType.VALUE_TRANSFORMATION));

        assertThat(script.getDeclaredInputTypes()).containsExactly(ValueType.create(String.class));
        assertThat(script.getDeclaredOutputTypes()).containsExactly(ValueType.create(String.class));
        // The template passes a single string value through unchanged.
        assertThat(script.evaluate(Map.of(), "abc")).contains("abc");
    }

    @Test
    void scriptWithSeveralInputTypesGetsOneValuePerTypeAndSeesTheContext() {
        // With several input types, value is an array with one entry per type, in declaration
        // order. outputTypes may be a single string instead of an array.
        ValueTransformationScript script = resolve("var inputTypes = ['String', 'Long'];\n"
                + "var outputTypes = 'String';\n"
                + "function transform(context, value) {\n"
                + "  return context.prefix + value[0] + '-' + (value[1] * 2);\n"
                + "}");

        assertThat(script.getDeclaredInputTypes()).containsExactly(ValueType.create(String.class),
                ValueType.create(Long.class));
        // "#" + "a" + "-" + 21 * 2 gives "#a-42". Context map entries are readable as properties.
        assertThat(script.evaluate(Map.of("prefix", "#"), List.of("a", 21))).contains("#a-42");
    }

    @Test
    void returningNothingClearsTheValue() {
        // An undefined result becomes Optional.empty rather than an error.
        assertThat(resolve("var inputTypes = 'String'; var outputTypes = 'String';"
                + " function transform(c, v) { }").evaluate(Map.of(), "x")).isEqualTo(Optional.empty());
    }

    @Test
    void typeDeclarationsAreChecked() {
        // All declaration checks run at resolve: unknown type name, missing outputTypes, empty
        // array, a value that is neither string nor array, and a missing transform function.
        assertThatThrownBy(() -> resolve("var inputTypes = 'Nope'; var outputTypes = 'String';"
                + " function transform(c, v) { return v; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("Invalid type name \"Nope\"");
        assertThatThrownBy(() -> resolve("var inputTypes = 'String'; function transform(c, v) { return v; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("must declare outputTypes");
        assertThatThrownBy(() -> resolve("var inputTypes = []; var outputTypes = 'String';"
                + " function transform(c, v) { return v; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("at least one value");
        assertThatThrownBy(() -> resolve("var inputTypes = 3; var outputTypes = 'String';"
                + " function transform(c, v) { return v; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("string or array");
        assertThatThrownBy(() -> resolve("var inputTypes = 'String'; var outputTypes = 'String';"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("\"transform\"");
    }

    @Test
    void errorThrownByTheScriptIsReportedAsAnExecutionFailure() {
        ValueTransformationScript script = resolve("var inputTypes = 'String'; var outputTypes = 'String';"
                + " function transform(c, v) { throw new Error('bad value ' + v); }");

        // The message of the script's Error survives into the thrown exception.
        assertThatThrownBy(() -> script.evaluate(Map.of(), "x")).hasMessageContaining("bad value x");
    }

    private static ValueTransformationScript resolve(String content) {
        ValueTransformationScript script = context.getBean(ValueTransformationScriptFactory.class)
                .create(model(ScriptType.VALUE_TRANSFORMATION, content));
        script.resolve(new ScriptBindingContext());
        return script;
    }
}
