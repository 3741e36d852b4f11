/*
 * Exposes a POST endpoint at /api/cron/validate. It takes a cron expression as the raw request
 * body and returns the String that CronExpressionService.checkCronExpression produces for it.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scheduler.cron.CronExpressionService;
import com.selvovo.services.rest.model.WebServicePreconditions;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cron")
public class CronWebService {

	public static final String BASE_PATH = "/api/cron";

	private final CronExpressionService cronService;

	@Inject
	CronWebService(CronExpressionService cronService) {
		// A missing service fails at construction time rather than on the first request.
		this.cronService = Preconditions.checkNotNull(cronService);
	}

	@PostMapping("/validate")
	public String validateCronExpression(@RequestBody String cronExpression) {

		// A null body is rejected by WebServicePreconditions before the service is called.
		WebServicePreconditions.validateNotNull(cronExpression, "Cron expression must not be null.");

		return cronService.checkCronExpression(cronExpression);
	}
}
