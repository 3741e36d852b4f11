/*
 * Adjusts Spring MVC setup. It maps /help to a static help page and reorders message converters so
 * JSON literals are tried first and string converters last. Async requests run on
 * AsyncSupportTaskExecutor with a four-hour timeout, and every injected HandlerInterceptor is
 * registered.
 */
package com.selvovo.hub.http;

import com.google.common.base.Preconditions;
import com.selvovo.hub.TypedStream;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class HubWebMvcConfigurer implements WebMvcConfigurer {

    @Inject
    private Optional<List<HandlerInterceptor>> interceptors;

    @Inject
    private AsyncSupportTaskExecutor taskExecutor;

    @Override
    public void addViewControllers(@Nullable ViewControllerRegistry registry) {
        Preconditions.checkNotNull(registry).addViewController("/help")
                .setViewName("/help/index.html");
        // Highest precedence lets the /help mapping win over other handler mappings for the same
        // path.
        registry.setOrder(Ordered.HIGHEST_PRECEDENCE);
    }

    @Override
    public void extendMessageConverters(@Nullable List<HttpMessageConverter<?>> converters) {
        // Raw casts let TypedStream filter a wildcard-typed converter list down to the
        // StringHttpMessageConverter instances.
        List<StringHttpMessageConverter> stringConverters = (List) TypedStream
                .from((Iterable) Preconditions.checkNotNull(converters)).filter(StringHttpMessageConverter.class)
                .collect(Collectors.toList());
        // Removing and re-adding moves the string converters to the end, keeping their relative
        // order, e.g. [String, X] becomes [X, String].
        converters.removeAll(stringConverters);
        converters.addAll(stringConverters);
        // Index 0 puts the literal converter ahead of all others, e.g. [JsonLiteral, X, String].
        converters.add(0, new JsonLiteralHttpMessageConverter());
    }

    @Override
    public void configureAsyncSupport(AsyncSupportConfigurer configurer) {
        configurer.setTaskExecutor(taskExecutor);
        // 4 × 3,600,000 = 14,400,000 ms before an async request times out.
        configurer.setDefaultTimeout(TimeUnit.HOURS.toMillis(4));
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        interceptors.ifPresent(l -> l.forEach(i -> registry.addInterceptor(i)));
    }
}
