package com.selvovo.internal.hub.scripting.js.person;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.google.common.math.DoubleMath;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.scripting.js.Script;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.scripting.js.ScriptContextFactory;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.script.ScriptEngine;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Transform implementation based on user script.
 */
public class PersonTransformationScript extends Script {
    /**
     * Both names are passed to the base script and must match the functions the user script
     * defines.
     */
    static final String MAP_TO_REPOSITORY_FUNCTION_NAME = "mapPersonToRepository";
    static final String MAP_FROM_REPOSITORY_FUNCTION_NAME = "mapPersonFromRepository";

    private final Provider<ScriptContextFactory> contextFactory;
    private final RelationshipConverter relationshipConverter;

    @Inject
    PersonTransformationScript(ScriptExecutorFactory executorFactory, RelationshipConverter relationshipConverter,
            Provider<ScriptContextFactory> contextFactory, ScriptModel model) {
        super(executorFactory, model, MAP_TO_REPOSITORY_FUNCTION_NAME, MAP_FROM_REPOSITORY_FUNCTION_NAME);
        this.relationshipConverter = checkNotNull(relationshipConverter);
        this.contextFactory = checkNotNull(contextFactory);
    }

    /**
     * Executes the {@value #MAP_TO_REPOSITORY_FUNCTION_NAME} function provided by the underlying {@link ScriptModel}
     * with the specified input.
     * 
     * @param context the value transformation context that provides, amongst other things, the revision being
     *            transformed.
     * @param person the underlying person value, to be passed into the script for processing
     * @return the results of executing the script
     */
    public Optional<String> evaluateMapToRepository(ValueTransformationContext context, Map<String, Object> person) {
        // Rejects any model that is not PERSON_MAPPING before anything is serialized or invoked.
        validateStateAndBindScript();
        // Nulls are serialized so that keys with null values still reach the script instead of
        // being dropped from the JSON.
        Gson gson = new GsonBuilder().serializeNulls().create();

        // The user function is called through its internal wrapper name, and inputs are passed as
        // JSON strings rather than Java objects.
        String functionName = toInternalFunction(MAP_TO_REPOSITORY_FUNCTION_NAME);
        String personInput = gson.toJson(person);
        String scriptContext = gson.toJson(contextFactory.get().create(context, relationshipConverter));

        Object result = invokeSafely(Object.class, functionName, personInput, scriptContext);

        return toUserIdString(result);
    }

    /**
     * Executes the {@value #MAP_FROM_REPOSITORY_FUNCTION_NAME} function provided by the underlying {@link ScriptModel}
     * with the specified input.
     * 
     * @param context the value transformation context that provides, amongst other things, the revision being
     *            transformed.
     * @param person the underlying person value
     * @param unresolvedPerson an underlying person value that is used to represent the existing, unresolved, user
     *            identity
     * @return the results of executing the script
     */
    public Optional<String> evaluateMapFromRepository(ValueTransformationContext context, Map<String, Object> person,
            Map<String, Object> unresolvedPerson) {
        validateStateAndBindScript();
        Gson gson = new GsonBuilder().serializeNulls().create();

        String functionName = toInternalFunction(MAP_FROM_REPOSITORY_FUNCTION_NAME);
        String personInput = gson.toJson(person);
        String unresolvedPersonInput = gson.toJson(unresolvedPerson);
        String scriptContext = gson.toJson(contextFactory.get().create(context, relationshipConverter));

        // Argument order is person, unresolved person, context; either person argument may
        // serialize as JSON null.
        Object result = invokeSafely(Object.class, functionName, personInput, unresolvedPersonInput, scriptContext);

        return toUserIdString(result);
    }

    private void validateStateAndBindScript() {
        Preconditions.checkState(getModel().getType() == ScriptType.PERSON_MAPPING);
    }

    /**
     * Maps the script result to a user id: null gives empty, an integral number gives its long
     * digits, a string is returned unchanged. For example 42.0 gives "42", while 42.5 or a boolean
     * throws InvalidScriptException.
     */
    private Optional<String> toUserIdString(@Nullable Object value) {
        if (value == null) {
            return Optional.empty();
        } else if (isMathematicalInteger(value)) {
            return Optional.of(Long.toString(Number.class.cast(value).longValue()));
        } else if (String.class.isInstance(value)) {
            return Optional.of(String.class.cast(value));
        }

        throw new InvalidScriptException(getModel(), MessageFormat.format(
                "Expected extension to return undefined, String or Long but got {0}",
                checkNotNull(value).getClass().getSimpleName()));
    }

    /**
     * Script numbers can arrive as doubles, so integrality is tested on the double value instead
     * of by Java type.
     */
    private boolean isMathematicalInteger(Object value) {
        return Number.class.isInstance(value)
                && DoubleMath.isMathematicalInteger(Number.class.cast(value).doubleValue());
    }

    @Override
    public ScriptEngine getScriptEngine() {
        return super.getScriptEngine();
    }
}
