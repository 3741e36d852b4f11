package com.selvovo.hub.product.war.keycloak;

import static com.github.mkopylec.charon.configuration.CharonConfigurer.charonConfiguration;
import static com.github.mkopylec.charon.configuration.RequestMappingConfigurer.requestMapping;
import static com.github.mkopylec.charon.forwarding.RestTemplateConfigurer.restTemplate;
import static com.github.mkopylec.charon.forwarding.TimeoutConfigurer.timeout;
import static com.github.mkopylec.charon.forwarding.interceptors.resilience.RetryerConfigurer.retryer;
import static com.github.mkopylec.charon.forwarding.interceptors.rewrite.RequestServerNameRewriterConfigurer.requestServerNameRewriter;

import com.github.mkopylec.charon.configuration.CharonConfigurer;
import com.github.mkopylec.charon.forwarding.interceptors.HttpResponse;

import io.github.resilience4j.retry.RetryConfig;

import java.time.Duration;

import org.eclipse.jdt.annotation.Nullable;
import org.keycloak.adapters.springboot.KeycloakSpringBootProperties;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * Proxies requests under /auth to the Keycloak server named by keycloak.host and keycloak.port
 * through Charon, retrying failed forwards and allowing long timeouts. It also redefines the
 * Keycloak adapter's properties bean so those two extra keys under the keycloak prefix do not
 * break binding.
 */
@Configuration
public class KeycloakCharonConfiguration {

    /**
     * Neither placeholder has a default, so startup fails when keycloak.host or keycloak.port is
     * not set.
     */
    @Nullable
    @Value("${keycloak.host}")
    private String keycloakHost;

    @Nullable
    @Value("${keycloak.port}")
    private String keycloakPort;

    @Bean
    public CharonConfigurer charonConfigurer() {
        // HIGHEST_PRECEDENCE + 3 places the forwarding filter near the front of the chain, ahead
        // of filters with larger order values. The slash in the path pattern is optional, so /auth
        // alone matches as well as /auth/realms/x. Any 5xx response or any exception triggers a
        // retry, with resilience4j's default attempt count and wait. The outgoing server is host
        // and port joined by a colon, e.g. kc and 8080 give kc:8080. Connection, read and write
        // each allow 90000 ms, i.e. 90 seconds, per attempt.
        return charonConfiguration()
                .filterOrder(Ordered.HIGHEST_PRECEDENCE + 3)
                .add(requestMapping("all keycloak requests").pathRegex("/auth/?.*"))
                .set(retryer().configuration(
                        RetryConfig.<HttpResponse>custom().retryOnResult(
                                response -> response.getStatusCode().is5xxServerError()).retryOnException(ex -> true)))
                .set(requestServerNameRewriter()
                        .outgoingServers(keycloakHost + ":" + keycloakPort))
                .set(restTemplate()
                        .set(timeout().connection(Duration.ofMillis(90000))
                                .read(Duration.ofMillis(90000))
                                .write(Duration.ofMillis(90000))));
    }

    /**
     * The adapter's settings under "keycloak", bound as the adapter's own auto-configuration binds them (it keeps this
     * bean name) but past keycloak.host and keycloak.port above, which the adapter's strict binding refuses as unknown.
     */
    @Bean("keycloak-org.keycloak.adapters.springboot.KeycloakSpringBootProperties")
    @ConditionalOnProperty(value = "keycloak.enabled", matchIfMissing = true)
    @ConfigurationProperties(prefix = "keycloak", ignoreUnknownFields = true)
    public KeycloakSpringBootProperties keycloakSpringBootProperties() {
        // Returns an empty instance; Spring fills it from keycloak.* properties after creation,
        // and it is defined only when keycloak.enabled is absent or not false.
        return new KeycloakSpringBootProperties();
    }

}
