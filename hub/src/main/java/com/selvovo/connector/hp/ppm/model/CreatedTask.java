/*
 * Reads back the task ID from a pm-namespace element; it stays null if the element is missing.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlElement;

public class CreatedTask {

    @XmlElement(name = "taskId", namespace = "http://mercury.com/ppm/pm/1.0")
    private Long taskId;

    public CreatedTask() {
        
    }
    public Long getTaskId() {
        return taskId;
    }

}
