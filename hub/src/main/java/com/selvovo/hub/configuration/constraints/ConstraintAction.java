/*
 * Pairs an element with the EntityAction it would undergo and a Consumer that carries out that
 * action, so the effect can be reported without being run. The generic factory ties the consumer's
 * type to the element's type, which is what makes the unchecked cast in apply hold for every
 * instance.
 */
package com.selvovo.hub.configuration.constraints;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.change.EntityAction;

import java.util.function.Consumer;

public class ConstraintAction {
    public static <T> ConstraintAction create(T element, EntityAction entityAction, Consumer<T> action) {
        return new ConstraintAction(element, entityAction, action);
    }

    private final Object element;

    private final EntityAction entityAction;

    private final Consumer<?> action;

    public Object getElement() {
        return element;
    }

    public EntityAction getEntityAction() {
        return entityAction;
    }

    /**
     * Package-private, so only classes in the constraints package can run the action.
     */
    void apply() {
        apply(action, element);
    }

    @SuppressWarnings("unchecked")
    private <T> void apply(Consumer<T> action, Object element) {
        action.accept((T) element);
    }

    private ConstraintAction(Object element, EntityAction entityAction, Consumer<?> action) {
        this.element = Preconditions.checkNotNull(element, "Must provide an element");
        this.entityAction = Preconditions.checkNotNull(entityAction, "Must provide an entityAction");
        this.action = Preconditions.checkNotNull(action, "Must provide an action");
    }
}
