/*
 * Wrapper for Asana replies whose payload sits under a top-level data key. Each nested subclass
 * fixes T to one concrete payload shape, so Gson can deserialize into it despite type erasure.
 */
package com.selvovo.connector.asana.model;

import java.util.List;
import java.util.Map;

@SuppressWarnings("nullness")
public abstract class AsanaData<T> {
    /**
     * Set only by deserialization; there is no setter.
     */
    private T data;

    public T getData() {
        return data;
    }

    public static class AsanaDataAttachment extends AsanaData<Map<String, Object>> {
    }

    public static class AsanaDataAttachments extends AsanaData<List<Map<String, Object>>> {
    }

    public static class AsanaDataCreateTagResponse extends AsanaData<AsanaNamedResource> {
    }

    public static class AsanaDataCustomField extends AsanaData<AsanaCustomField> {
    }

    public static class AsanaDataTask extends AsanaData<AsanaTask> {
    }

    public static class AsanaDataTasks extends AsanaData<List<AsanaTask>> {
    }

    public static class AsanaDataUser extends AsanaData<AsanaUser> {
    }

    public static class AsanaDataUsers extends AsanaData<List<AsanaUser>> {
    }

    public static class AsanaDataStories extends AsanaData<List<Map<String, Object>>> {
    }
}
