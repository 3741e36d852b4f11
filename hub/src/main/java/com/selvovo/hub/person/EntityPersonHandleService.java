package com.selvovo.hub.person;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.stereotype.Component;

/**
 * A service for manipulating {@link PersonHandle}s on {@link Entity}s. 
 */
@Component
public class EntityPersonHandleService {
   
    /**
     * A visitor for {@link PersonHandle}s.  {@code
     * accept()} is called whenever {@link PersonHandle}s are encountered
     * while visiting an entity.
     */
    public static interface EntityPersonHandleVisitor {
        
        /**
         * @param personHandle The {@link PersonHandle} that was encountered
         * @param field The {@link Field} that holds the 
         * value specified.
         * @param entityField If {@code field} isn't directly on the visited entity,
         * {@code entityField} is the {@link Field} on the visited entity that holds
         * the {@link Entity} it is a {@link Field} on.  Otherwise, an empty
         * {@link Optional}. 
         * @return true if the {@link EntityPersonHandleVisitor} should continue execution
         * or false if it should stop.
         */
        boolean accept(PersonHandle personHandle, Field<?> field, Optional<Field<?>> entityField);
    }
    
    public void visitPersonHandlesOnEntity(Entity entity, EntityPersonHandleVisitor visitor) {
        visitPersonHandlesOnEntity(Optional.<Field<?>>empty(), entity, visitor);
    }
    
    /**
     * Returns false as soon as the visitor asks to stop, and that false passes back up through
     * every level of nesting. Fields of type PersonHandle are visited, fields of type Entity are
     * descended into, and null attributes are skipped.
     */
    private boolean visitPersonHandlesOnEntity(Optional<Field<?>> entityField, Entity entity, EntityPersonHandleVisitor visitor) {
       
        for (Field<?> field : FieldIterable.from(entity)) {
            Object attribute = entity.getAttribute(field);
            if (attribute == null) {
                continue;
            }
            // A field that matches the PersonHandle type is passed to the visitor, and a field
            // that matches the Entity type is descended into below.
            if (FieldPredicates.ofType(PersonHandle.class).test(field) &&
                    !visitPersonHandleAttribute(attribute, field, entityField, visitor)) {
                return false;
            } 
            if (FieldPredicates.ofType(Entity.class).test(field) &&
                    !visitEntityAttribute(attribute, field, visitor)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * For a {@link PersonHandle} or a {@link List<PersonHandle>}, visit it.
     * @param attribute
     * @param field
     * @param entityField
     * @param visitor
     * @return whether to continue visiting nodes.
     */
    private boolean visitPersonHandleAttribute(Object attribute, Field<?> field, Optional<Field<?>> entityField, 
            EntityPersonHandleVisitor visitor) {
        return visitAttribute(attribute, field, (PersonHandle p) -> visitor.accept(p, field, entityField));
    }
    
    /**
     * For an {@link Entity} or a {@link List<Entity>}, visit it.
     * @param attribute the entity or list of entities to visit
     * @param field
     * @param visitor
     * @return whether to continue visiting nodes.
     */
    private boolean visitEntityAttribute(Object attribute, Field<?> field, EntityPersonHandleVisitor visitor) {
        // When visiting nested entities, the field on the containing entity is passed along as
        // entityField. Deeper levels replace it with their own field.
        return visitAttribute(attribute, field, (Entity e) -> visitPersonHandlesOnEntity(Optional.<Field<?>>of(field), e, visitor));
    }
    
    /**
     * For an attribute in an entity, visit each of its values with a given {@link Function}.
     * Even though the attribute is untyped, its values must be of the type expected by
     * {@code visitFunction} or a {@link ClassCastException} is thrown.
     * 
     * @param attribute the attribute value, a list if {@code field} is multi-valued
     * @param field
     * @param visitFunction a function to run on each value
     * @return whether to continue visiting nodes.
     */
    @SuppressWarnings("unchecked")
    private <T> boolean visitAttribute(Object attribute, Field<?> field, Function<T, Boolean> visitFunction) {
        // A multi-value attribute is cast to a List without checking. A wrong element type only
        // fails with a ClassCastException when visitFunction is applied to it.
        List<T> objectsToVisit = field.isMultiValue() ? (List<T>) attribute : ImmutableList.of((T) attribute);
        for (T object : objectsToVisit) {
            if (!visitFunction.apply(object)) {
                return false;
            }
        }
        return true;
    }
}
