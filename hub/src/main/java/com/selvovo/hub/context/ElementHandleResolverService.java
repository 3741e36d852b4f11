/*
 * Turns a handle back into its element: resolve declares NotFoundException, while resolveSafely
 * returns an Optional instead.
 */
package com.selvovo.hub.context;

import com.selvovo.hub.exceptions.NotFoundException;

import java.util.Optional;

public interface ElementHandleResolverService {

    Object resolve(ElementHandle elementHandle) throws NotFoundException;
    Optional<Object> resolveSafely(ElementHandle elementHandle);

}
