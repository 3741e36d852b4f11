package com.selvovo.internal.hub.scripting.js.transition;

import static com.selvovo.internal.hub.scripting.js.ScriptingTestContext.model;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.internal.hub.scripting.js.ScriptingTestContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ArtifactStateTransitionScriptExecutionTest {

    /**
     * The source status "Done" matches only the label of t2.
     */
    private static final Map<String, Object> CONTEXT = Map.of("sourceArtifact", Map.of("status", "Done"));
    /**
     * t2 starts with an empty resolution, so the script's write to it can be seen.
     */
    private static final List<Map<String, Object>> TRANSITIONS = List.of(
            Map.of("id", "t1", "label", "Start", "attributes", Map.of()),
            Map.of("id", "t2", "label", "Done", "attributes", Map.of("resolution", "")));

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() {
        context = ScriptingTestContext.start(TransitionScriptFragmentProvider.class,
                ArtifactStateTransitionScriptFactory.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void templatePerformsNoTransition() {
        // Returning nothing means no transition, an empty Optional.
        assertThat(evaluate(ScriptingTestContext.template(context, ScriptType.ARTIFACT_STATE_TRANSITION)))
                .isEmpty();
    }

    @Test
    void scriptChoosesTheTransitionMatchingTheSourceStatusAndMayChangeItsAttributes() {
        Optional<Map<String, Object>> chosen = evaluate("function transitionArtifact(context, transitions) {\n"
                + "  for (var i = 0; i < transitions.length; i++) {\n"
                + "    if (transitions[i].label === context.sourceArtifact.status) {\n"
                + "      transitions[i].attributes.resolution = 'Fixed';\n"
                + "      return transitions[i];\n"
                + "    }\n"
                + "  }\n"
                + "}");

        // The chosen transition comes back carrying the script's change to its attributes.
        assertThat(chosen).hasValueSatisfying(transition -> {
            assertThat(transition).containsEntry("id", "t2");
            assertThat(transition.get("attributes")).isEqualTo(Map.of("resolution", "Fixed"));
        });
    }

    @Test
    void scriptThatIsNotAStateTransitionScriptIsRejected() {
        // A non-object result and a syntax error are both InvalidScriptException. A non-function
        // transitionArtifact only pins RuntimeException.
        assertThatThrownBy(() -> evaluate("function transitionArtifact(c, t) { return 'Done'; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("return an object");
        assertThatThrownBy(() -> evaluate("function transitionArtifact(c, t) { return ; "))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("Evaluation error");
        assertThatThrownBy(() -> evaluate("var transitionArtifact = 1;"))
                .isInstanceOf(RuntimeException.class);
    }

    /**
     * Each call creates and resolves a fresh script, then runs it on the shared context and
     * transitions.
     */
    private static Optional<Map<String, Object>> evaluate(String content) {
        ArtifactStateTransitionScript script = context.getBean(ArtifactStateTransitionScriptFactory.class)
                .create(model(ScriptType.ARTIFACT_STATE_TRANSITION, content));
        script.resolve(new ScriptBindingContext());
        return script.evaluate(CONTEXT, TRANSITIONS);
    }
}
