package com.selvovo.hub.integration;

import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;

/**
 * Gives the integration styles known to the hub.
 */
public interface IntegrationStyleService {

    /**
     * Gives every style known to the hub; use retrieve to look one up by its id.
     */
    List<IntegrationStyle> list();

    /**
     * @throws NotFoundException
     *             when no style has the given id
     */
    IntegrationStyle retrieve(String id) throws NotFoundException;
}
