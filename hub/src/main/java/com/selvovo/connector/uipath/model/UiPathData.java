/*
 * Generic list response whose payload sits in a data field, next to the paging info inherited from
 * UiPathPaginatedResponse. Each nested subclass fixes the type argument to a list of one model
 * type, giving a concrete class per response kind.
 */
package com.selvovo.connector.uipath.model;

import java.util.List;

public abstract class UiPathData<T> extends UiPathPaginatedResponse {

	private T data;

	public T getData() {
		return data;
	}

	public static class UiPathItems extends UiPathData<List<UiPathItem>> {
	}

	public static class UiPathProjects extends UiPathData<List<UiPathProject>> {
	}

	public static class UiPathUsers extends UiPathData<List<UiPathUser>> {
	}

	public static class UiPathCustomFieldDefinitions extends UiPathData<List<UiPathCustomFieldDefinition>> {
	}

	public static class UiPathCustomFieldValues extends UiPathData<List<UiPathCustomFieldValue>> {
	}

	public static class UiPathDefectAttachments extends UiPathData<List<UiPathAttachment>> {
	}
}
