/*
 * Wraps a script model whose entry point is the transformPayload function and evaluates it on a
 * payload. The payload, parameters and headers are serialized to JSON strings with Gson and passed
 * to the internal form of that function. The string form of the result is parsed back from JSON
 * into a List. That list must not be null, and each element must be a non-null Map; any failure is
 * raised as an InvalidScriptException tied to the model.
 */
package com.selvovo.internal.hub.scripting.js.payload;

import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.Script;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.script.ScriptEngine;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

public class PayloadTransformScript extends Script {

    /**
     * Name of the script function that is called on each evaluation and passed to the base class
     * as the entry point.
     */
    public static final String TRANSFORM_FUNCTION_NAME = "transformPayload";

    @Inject
    public PayloadTransformScript(ScriptExecutorFactory scriptExecutorFactory, ScriptModel model) {
        super(scriptExecutorFactory, model, TRANSFORM_FUNCTION_NAME);
    }

    List<Map<String, Object>> evaluate(@NonNull Map<String, Object> payload,
            @NonNull ListMultimap<String, String> parameters, @NonNull ListMultimap<String, String> headers) {
        // Throws IllegalStateException if the model is not a payload-transformation script.
        Preconditions.checkState(getModel().getType() == ScriptType.PAYLOAD_TRANSFORMATION);

        return invokeScript(payload, parameters, headers);
    }

    @Override
    public ScriptEngine getScriptEngine() {
        return super.getScriptEngine();
    }

    private List<Map<String, Object>> invokeScript(Map<String, Object> payload,
            ListMultimap<String, String> parameters, ListMultimap<String, String> headers) {
        // serializeNulls writes null-valued entries of the arguments as explicit JSON nulls
        // instead of dropping them.
        Gson gson = new GsonBuilder().serializeNulls().create();

        // invoke the function
        Object result = invokeSafely(Object.class, toInternalFunction(TRANSFORM_FUNCTION_NAME),
                gson.toJson(payload), gson.toJson(parameters.asMap()), gson.toJson(headers.asMap()));
        // A null result skips parsing and is rejected by safeReturnValue below.
        if (result != null) {
            try {
                // The result is read through toString, so it must be JSON text; the objects inside
                // an array parse to maps, and numbers parse to Double.
                result = gson.fromJson(result.toString(), List.class);
            } catch (JsonSyntaxException e) {
                throw new InvalidScriptException(getModel(),
                        MessageFormat.format("Expected extension to return a list", ""), e);
            }
        }
        // A null here, from the script or from the JSON text null, becomes an
        // InvalidScriptException.
        List<?> listResult = safeReturnValue(safeCast(List.class, result));
        // Elements are checked in order, and the first null or non-map element stops evaluation;
        // for example, [{"a":1}, 5] fails on 5 with a message naming Double.
        listResult.forEach(this::validateResultElements);
        return (List<Map<String, Object>>) listResult;
    }

    private <T> T safeReturnValue(@Nullable T value) {
        if (value == null) {
            throw new InvalidScriptException(getModel(),
                    MessageFormat.format("Expected extension to return a value", ""));
        }
        return value;
    }

    private void validateResultElements(Object object) {
        validateResultElementIsNotNull(object);
        checkResultComponentType(object);
    }

    private void validateResultElementIsNotNull(@Nullable Object value) {
        if (value == null) {
            throw new InvalidScriptException(getModel(),
                    MessageFormat.format("Expected extension to return a list without any null elements", ""));
        }
    }

    private void checkResultComponentType(Object object) {
        try {
            // The cast serves only as a type test; a failed cast becomes an InvalidScriptException
            // naming the element's simple class.
            Map.class.cast(object);
        } catch (ClassCastException e) {
            throw new InvalidScriptException(getModel(),
                    MessageFormat.format("Expected extension to return a list of maps, but got a list of {0}",
                            Preconditions.checkNotNull(object).getClass().getSimpleName()),
                    e);
        }
    }

}
