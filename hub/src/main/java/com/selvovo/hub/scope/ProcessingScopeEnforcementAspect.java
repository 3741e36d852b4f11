package com.selvovo.hub.scope;

import com.google.common.base.Preconditions;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * <p>
 * This aspect ensures that calls to beans which are annotated with
 * {@link RefreshOnProcessingRestart} can only be called by processes which run in
 * a processing scope.
 * </p>
 */
@Configuration
@EnableAspectJAutoProxy
@Aspect
public class ProcessingScopeEnforcementAspect {

    private final ScopeDetector detector;

    ProcessingScopeEnforcementAspect(ScopeDetector detector) {
        this.detector = detector;
    }

    /**
     * Matches every method of any class annotated with RefreshOnProcessingRestart.
     */
    @Pointcut("@within(com.selvovo.hub.scope.RefreshOnProcessingRestart)")
    public void methodsOfBeansWithProcessingState() {
    }

    /**
     * The ".." allows any package depth between com.selvovo and hub.process.
     */
    @Pointcut("execution(public * com.selvovo..*.hub.process.ProcessScheduler.getRunningProcess())")
    public void getRunningProcess() {
    }

    @Pointcut("execution(public * com.selvovo..*.hub.process.ScheduledProcessServiceGate.canProcess(*))")
    public void canProcess() {
    }

    /**
     * These two calls can reach processing-state beans from any scope, so they skip the check
     * below.
     */
    @Pointcut("getRunningProcess() || canProcess()")
    public void allowedMethods() {
        // Methods exempt from the processing scope check
    }

    @Around("methodsOfBeansWithProcessingState() && !allowedMethods()")
    public Object enforceProcessingScope(ProceedingJoinPoint pjp) throws Throwable {
        // Throws IllegalStateException before the target runs, so a call made outside the scope
        // never reaches the bean.
        Preconditions.checkState(detector.isProcessingStateAccessible(),
                "Processing proxies must be accessed from processing scope. \"%s\" was not accessed in processing scope.",
                pjp);
        return pjp.proceed();
    }

}
