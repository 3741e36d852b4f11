/*
 * Produces a copy of an immutable model with one property replaced, using reflection. From the
 * model class and a property getter, the constructor resolves a copy method ("copy" or
 * "toBuilder") that returns a builder, the builder's create method, and a builder setter named
 * after the property. Any missing or malformed piece fails construction with
 * IllegalStateException. copyAndSetProperty chains the three methods and then verifies the result.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.internal.hub.configuration.reflection.Methods;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

class ReflectiveModelPropertyMutatorStrategy<T> {
    /**
     * The order matters: copy is tried before toBuilder, and the first one declared on the model
     * class wins.
     */
    private static final List<String> VALID_COPY_METHOD_NAMES = ImmutableList.of("copy", "toBuilder");
    private static final String ACCESSOR_PREFIX = "get";

    private final Method modelAccessor;
    private final Class<T> modelClass;
    private final Method copyMethod;
    private final Method builderCreateMethod;
    private final Method builderPropertyMutator;

    ReflectiveModelPropertyMutatorStrategy(Class<T> modelClass, Method propertyAccessor) {
        this.modelClass = Preconditions.checkNotNull(modelClass);
        modelAccessor = Preconditions.checkNotNull(propertyAccessor);

        // copyMethod must be resolved first, because the other two lookups read its return type as
        // the builder class.
        copyMethod = findCopyMethod();
        builderCreateMethod = findBuilderCreateMethod();
        builderPropertyMutator = findBuilderPropertyMutator();
    }

    /**
     * The chain is copy, then set on the builder, then create. The result is checked by calling
     * the getter on the copy and comparing with Objects.equal, so null matches null. A mismatch,
     * or a null builder or null created model, throws.
     */
    public T copyAndSetProperty(T model, @Nullable Object newValue) {
        Object builder = Preconditions.checkNotNull(Methods.invoke(copyMethod, model));
        Methods.invoke(builderPropertyMutator, builder, newValue);
        T modelCopy = modelClass.cast(Preconditions.checkNotNull(Methods.invoke(builderCreateMethod, builder)));
        Preconditions.checkState(Objects.equal(newValue, Methods.invoke(modelAccessor, modelCopy)));
        return modelCopy;
    }

    private Method findBuilderPropertyMutator() {
        String methodName = calculatePropertyName();
        // The setter must take exactly the getter's return type, so getName() returning String
        // needs a public name(String). getMethod also finds inherited public methods.
        Class<?> builderClass = copyMethod.getReturnType();
        Class<?> methodArgumentType = modelAccessor.getReturnType();
        final Method mutatorMethod;
        try {
            mutatorMethod = builderClass.getMethod(methodName, methodArgumentType);
        } catch (Exception e) {
            throw new IllegalStateException(
                    MessageFormat.format("Class {0} must have a public method {1}({2})", builderClass.getName(),
                            methodName, methodArgumentType.getName()),
                    e);
        }
        checkMethodModifiers(mutatorMethod);
        return mutatorMethod;
    }

    private String calculatePropertyName() {
        String name = modelAccessor.getName();
        // The getter name must start with "get" and have at least one more character, so a bare
        // "get" or "isActive" is rejected.
        Preconditions.checkState(name.startsWith(ACCESSOR_PREFIX) && name.length() > ACCESSOR_PREFIX.length());
        // Only the first character after the prefix is lower-cased: "getDisplayName" gives
        // "displayName". Locale.ENGLISH keeps the result independent of the default locale.
        return name.substring(ACCESSOR_PREFIX.length(), ACCESSOR_PREFIX.length() + 1).toLowerCase(Locale.ENGLISH)
                + name.substring(ACCESSOR_PREFIX.length() + 1);
    }

    private Method findCopyMethod() {

        Method copyMethod = VALID_COPY_METHOD_NAMES.stream().map(this::findMethodWithName).flatMap(Optional::stream)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(MessageFormat.format(
                        "Class {0} must have a public copy method named one of: {1}", modelClass.getName(),
                        VALID_COPY_METHOD_NAMES)));

        checkMethodModifiers(copyMethod);
        // A void return is rejected because that return type is used as the builder class.
        Preconditions.checkState(!void.class.equals(copyMethod.getReturnType()),
                "%s.%s must not have a void return type", copyMethod.getDeclaringClass().getName(),
                copyMethod.getName());

        return copyMethod;
    }

    private Optional<Method> findMethodWithName(String name) {
        try {
            // Looks only at no-argument methods declared on modelClass itself, not inherited ones.
            // Any lookup exception is treated as absence.
            return Optional.of(modelClass.getDeclaredMethod(name));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private Method findBuilderCreateMethod() {
        Class<?> builderType = copyMethod.getReturnType();
        final Method createMethod;
        try {
            // The builder must declare a no-argument create method itself; an inherited one is not
            // found.
            createMethod = builderType.getDeclaredMethod("create");
        } catch (Exception e) {
            throw new IllegalStateException(
                    MessageFormat.format("Expected class {0} builder {1} to have a public create method",
                            modelClass.getName(), builderType.getName()),
                    e);
        }
        checkMethodModifiers(createMethod);
        // The return type must equal the model class exactly; a subclass or supertype is rejected.
        Preconditions.checkState(modelClass.equals(createMethod.getReturnType()), "Expected %s.%s return type to be %s",
                createMethod.getDeclaringClass().getName(), createMethod.getName(), modelClass.getName());
        return createMethod;
    }

    private void checkMethodModifiers(Method method) {
        int modifiers = method.getModifiers();
        // Each resolved method is invoked on a model or builder instance, so static or non-public
        // methods are rejected up front.
        Preconditions.checkState(Modifier.isPublic(modifiers)
                && !Modifier.isStatic(modifiers), "%s.%s must be a public member method",
                method.getDeclaringClass().getName(), method.getName());
    }
}
