package com.selvovo.hub.scheduler.cron;

import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.ParseException;

import org.quartz.CronExpression;
import org.springframework.stereotype.Component;

/**
 * Service class for dealing with Cron Expressions.
 * 
 * 
 */
@Component
public class CronExpressionService {

    /**
     * Validate {@code cronExpression}.
     * 
     * @param cronExpression the expression to validate
     * @return the unchanged {@code cronExpression}
     */
    public String checkCronExpression(String cronExpression) {
        // Quartz parses the expression and throws ParseException on bad syntax; nothing is built
        // or scheduled here.
        try {
            CronExpression.validateExpression(cronExpression);
        } catch (ParseException e) {
            // The parse error becomes the cause, and the expression and parser message fill the
            // two message slots.
            throw ValidationStatus
                    .builder()
                    .add("Invalid cron expression: {0}. Message: {1}.", e, cronExpression, e.getMessage())
                    .toException();
        }

        return cronExpression;
    }

}
