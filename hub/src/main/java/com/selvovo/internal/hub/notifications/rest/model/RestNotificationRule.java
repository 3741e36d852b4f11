/*
 * Notification rule holding an optional id, the addresses to email and the offset times of day at
 * which to send. Both lists are stored as passed, without copying.
 */
package com.selvovo.internal.hub.notifications.rest.model;

import java.time.OffsetTime;
import java.util.List;

public class RestNotificationRule {
		
	private final String id;
	private final List<String> emailAddresses;
	private final List<OffsetTime> scheduledTimes;

	/**
	 * Delegates with a null id, so getId returns null for rules built this way.
	 */
	public RestNotificationRule(List<String> emailAddresses, List<OffsetTime> scheduledTimes){
		this(null, emailAddresses, scheduledTimes);
	}
	
	public RestNotificationRule(String id, List<String> emailAddresses, List<OffsetTime> scheduledTimes){
		this.id = id;
		this.emailAddresses = emailAddresses;
		this.scheduledTimes = scheduledTimes;
	}

	public String getId() {
		return id;
	}

	public List<String> getEmailAddresses() {
		return emailAddresses;
	}

	public List<OffsetTime> getScheduledTimes() {
		return scheduledTimes;
	}

}
