package com.selvovo.hub.transform.person;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Optional;

/**
 * Provides a service which can be used by value transformations to lookup {@link PersonHandle} instances.
 */
public interface PersonHandleLookupService {
    
    /**
     * Looks up a {@link PersonHandle} by id.
     * 
     * @param id
     *            - the id to look up the person by
     * @param context
     *            - the owning context of the {@link PersonHandle}
     * @param fallback
     *            - optionally provided default {@link PersonHandle}.
     * @return an {@link Optional} of the user, or an empty optional if the user couldn't be found and no fallback was provided.
     */
    public Optional<PersonHandle> lookupPersonHandleById(String id, Artifact context, Optional<PersonHandle> fallback);
    
    /**
     * Looks up a {@link PersonHandle} by username or an e-mail address. Usernames are preferred over e-mail addresses.
     * 
     * @param usernameOrEmail
     *            - the preferred username or e-mail address
     * @param context
     *            - the owning context of the {@link PersonHandle}
     * @param fallback
     *            - optionally provided default {@link PersonHandle}.
     * @return an {@link Optional} of the user, or an empty optional if the user couldn't be found and no fallback was provided.
     */
    public Optional<PersonHandle> lookupPersonHandleByUsernameOrEmail(String usernameOrEmail, Artifact context,
            Optional<PersonHandle> fallback);
    
}
