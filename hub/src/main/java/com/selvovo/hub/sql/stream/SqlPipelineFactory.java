/*
 * A Spring component that passes its injected ExecutorShutdownService to each new pipeline builder
 * chain, so pipelines need not obtain it themselves.
 */
package com.selvovo.hub.sql.stream;

import com.selvovo.hub.executor.ExecutorShutdownService;

import org.springframework.stereotype.Component;

@Component
public class SqlPipelineFactory {

    private final ExecutorShutdownService executorShutdownService;

    /** Creates a builder to construct a pipeline */
    public SqlPipeline.SourceBuilder builder() {
        return SqlPipeline.builder(executorShutdownService);
    }

    public SqlPipelineFactory(ExecutorShutdownService executorShutdownService) {
        this.executorShutdownService = executorShutdownService;
    }
}
