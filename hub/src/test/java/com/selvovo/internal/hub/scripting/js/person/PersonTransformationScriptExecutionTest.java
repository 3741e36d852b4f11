package com.selvovo.internal.hub.scripting.js.person;

import static com.selvovo.internal.hub.scripting.js.ScriptingTestContext.model;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.ValueTransformationWebLinkBuilderFactory;
import com.selvovo.internal.hub.scripting.js.ScriptContextFactory;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;
import com.selvovo.internal.hub.scripting.js.ScriptingTestContext;
import com.selvovo.internal.hub.scripting.js.WebLinkConverter;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

class PersonTransformationScriptExecutionTest {

    /**
     * An empty context. The persons API is not available with it, as the last test shows.
     */
    private static final ValueTransformationContext CONTEXT = ValueTransformationContext.create();
    /**
     * "ann" is the local part of this email, which the to-repository script below returns.
     */
    private static final Map<String, Object> PERSON = Map.of("id", "u-7", "email", "ann@example.com");

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() {
        // Besides the factory and fragment provider, the script context factory and its converters
        // must be wired, with their collaborators mocked.
        context = ScriptingTestContext.start(ContextFactoryCollaborators.class, WebLinkConverter.class,
                ScriptContextFactory.class, RelationshipConverter.class,
                PersonTransformationScriptFragmentProvider.class, PersonTransformationScriptFactory.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void templateMapsNobodyInEitherDirection() {
        PersonTransformationScript script = resolve(ScriptingTestContext.template(context, ScriptType.PERSON_MAPPING));

        // The template maps nothing: both directions give an empty result.
        assertThat(script.evaluateMapToRepository(CONTEXT, PERSON)).isEmpty();
        assertThat(script.evaluateMapFromRepository(CONTEXT, PERSON, Map.of())).isEmpty();
    }

    @Test
    void scriptMapsToAndFromRepositoryUsers() {
        // The from-repository function gets a null person and falls back to the unresolved map's
        // id.
        PersonTransformationScript script = resolve(
                "function mapPersonToRepository(person, context) { return person.email.split('@')[0]; }\n"
                        + "function mapPersonFromRepository(person, unresolved, context) {"
                        + " return person === null ? unresolved.id : 42; }");

        assertThat(script.evaluateMapToRepository(CONTEXT, PERSON)).contains("ann");
        // an integral number is returned as a long's digits
        assertThat(script.evaluateMapFromRepository(CONTEXT, PERSON, Map.of())).contains("42");
        assertThat(script.evaluateMapFromRepository(CONTEXT, null, Map.of("id", "gone"))).contains("gone");
    }

    @Test
    void resultsThatAreNotUserIdsAndMissingFunctionsAreRejected() {
        // 4.5 is neither a string nor integral and is refused. The object returned by the other
        // function is never reached, because only the to-repository side is evaluated.
        assertThatThrownBy(() -> resolve("function mapPersonToRepository(p, c) { return 4.5; }\n"
                + "function mapPersonFromRepository(p, u, c) { return { id: 1 }; }")
                .evaluateMapToRepository(CONTEXT, PERSON))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("String or Long");
        // Both functions must exist. A missing mapPersonFromRepository fails already at resolve.
        assertThatThrownBy(() -> resolve("function mapPersonToRepository(p, c) { return 'x'; }"))
                .isInstanceOf(InvalidScriptException.class).hasMessageContaining("mapPersonFromRepository");
    }

    @Test
    void personSearchIsUnavailableWithoutATransformationContext() {
        PersonTransformationScript script = resolve(
                "function mapPersonToRepository(p, c) { return persons.searchPerson('email', p.email); }\n"
                        + "function mapPersonFromRepository(p, u, c) { }");

        // Calling the persons API with the empty CONTEXT fails at evaluation, not at resolve.
        assertThatThrownBy(() -> script.evaluateMapToRepository(CONTEXT, PERSON))
                .hasMessageContaining("persons API is not available");
    }

    /**
     * Resolving against an empty binding context is where missing functions are detected.
     */
    private static PersonTransformationScript resolve(String content) {
        PersonTransformationScript script = context.getBean(PersonTransformationScriptFactory.class)
                .create(model(ScriptType.PERSON_MAPPING, content));
        script.resolve(new ScriptBindingContext());
        return script;
    }

    /** Collaborators of the script context factory that an empty transformation context never reaches. */
    static class ContextFactoryCollaborators {
        @Bean
        ScriptValueTransformationRegistryProvider registryProvider() {
            return mock(ScriptValueTransformationRegistryProvider.class);
        }

        @Bean
        ArtifactServiceLocator artifactServiceLocator() {
            return mock(ArtifactServiceLocator.class);
        }

        @Bean
        ArtifactModelService artifactModelService() {
            return mock(ArtifactModelService.class);
        }

        @Bean
        ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory() {
            return mock(ValueTransformationWebLinkBuilderFactory.class);
        }
    }
}
