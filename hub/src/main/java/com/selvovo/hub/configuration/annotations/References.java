package com.selvovo.hub.configuration.annotations;

import com.selvovo.hub.configuration.change.EntityAction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * In the absence of the annotation, the field will not have any integrity ensured.
 * 
 * THis should be applied to the setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface References {
    /**
     * Entity type the annotated setter's value points to.
     */
    Class<?> target();

    /**
     * Action taken on this entity when the referenced target is deleted; it has no default and
     * must always be given.
     */
    EntityAction targetDeleteConsequence();

    /**
     * Action taken on the target when this entity is deleted; by default nothing happens.
     */
    EntityAction sourceDeleteConsequence() default EntityAction.NONE;
}
