/*
 * Request body for posting an attachment, filled through setters and serialized by Gson under the
 * snake_case keys from @SerializedName, such as owner_work_item and creation_time. Each owner
 * field holds an IdAndType reference, and the caller decides which ones to set; the rest stay
 * null. The creation time is kept as an already formatted string.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.hp.nga.convert.values.HpNgaDateConverter;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A model for posting an HP NGA attachment.
 */
public class HpNgaAttachment {

	private String name;

	private String description;

	@SerializedName("owner_test")
	private IdAndType ownerTest;

	@SerializedName("owner_work_item")
	private IdAndType ownerWorkItem;

	@SerializedName("owner_requirement")
	private IdAndType ownerRequirement;

	@SerializedName("owner_run")
	private IdAndType ownerRun;

	@SerializedName("owner_task")
	private IdAndType ownerTask;

	private IdAndType author;

	@SerializedName("creation_time")
	private String creationTime;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(@Nullable String description) {
		this.description = description;
	}

	public void setOwnerTest(IdAndType ownerTest) {
		this.ownerTest = ownerTest;
	}

	public void setOwnerRun(IdAndType ownerRun) {
		this.ownerRun = ownerRun;
	}

	public void setOwnerRequirement(IdAndType ownerRequirement) {
		this.ownerRequirement = ownerRequirement;
	}

	public void setOwnerWorkItem(IdAndType ownerWorkItem) {
		this.ownerWorkItem = ownerWorkItem;
	}

	public void setOwnerTask(IdAndType ownerTask) {
		this.ownerTask = ownerTask;
	}

	public void setAuthor(IdAndType author) {
		this.author = author;
	}

	/**
	 * Formatting happens here with HpNgaDateConverter.DATE_FORMAT, so later changes to the passed
	 * Date object do not alter the stored string.
	 */
	public void setDate(Date creationTime) {
		this.creationTime = HpNgaDateConverter.DATE_FORMAT.format(creationTime);
	}
}
