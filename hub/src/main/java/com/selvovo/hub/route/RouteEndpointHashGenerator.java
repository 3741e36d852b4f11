/*
 * Turns a route endpoint into a hex string by taking an HMAC-MD5, keyed with the integration id's
 * UTF-8 bytes, over a key built from the endpoint's collection partition id followed by each
 * container link's id and target in iteration order.
 */
package com.selvovo.hub.route;

import com.google.common.hash.Hashing;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;

@Component
public class RouteEndpointHashGenerator {

    public String generate(String integrationId, RouteEndpoint endpoint) {
        var key = new StringBuilder();
        key.append(endpoint.getCollectionPartitionId());
        endpoint.getContainerAttributes().forEach(
            (ContainerAttribute containerAttribute) -> {
                var containerLink = containerAttribute.getContainerLink();
                key.append(containerLink.getId()).append(containerLink.getTarget());
            });

        return Hashing.hmacMd5(integrationId.getBytes(StandardCharsets.UTF_8))
                .hashString(key.toString(), StandardCharsets.UTF_8).toString();
    }
}
