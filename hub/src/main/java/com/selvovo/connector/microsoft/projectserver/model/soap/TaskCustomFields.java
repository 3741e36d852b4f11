/*
 * JAXB model of one task custom-field row in a DiffGram, where the id and hasChanges attributes
 * mark the row as a change. A row is created with project and property ids and given a typed value
 * by a setter that also records the field type. Package-level setters then complete it with its
 * change id, its own field uid, the task uid and the modified flag. Getters parse the stored
 * strings back into UUIDs.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Dates;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * All non-mandatory fields are wired as elements so we can never 'clear' a field using DiffGram
 */
@XmlRootElement(name = "TaskCustomFields", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/")
public class TaskCustomFields {
    /**
     * DiffGram row id, built by setId as the prefix plus a number; for example, 3 gives
     * TaskCustomFields3.
     */
    @XmlAttribute(name = "id", namespace = "urn:schemas-microsoft-com:xml-diffgram-v1", required = true)
    private String id;

    /**
     * Null until setModified is called, and JAXB writes no attribute while it is null.
     */
    @XmlAttribute(name = "hasChanges", namespace = "urn:schemas-microsoft-com:xml-diffgram-v1", required = false)
    private String hasChanges;
    @XmlElement(name = "CUSTOM_FIELD_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String customFieldUid;
    @XmlElement(name = "PROJ_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String projUid;
    @XmlElement(name = "TASK_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String taskUid;
    @XmlElement(name = "MD_PROP_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = true)
    private String mdPropUid; // the custom field UID
    /**
     * Holds the numeric id of the FieldType passed to the last typed setter or to
     * setFieldTypeEnum.
     */
    @XmlElement(name = "FIELD_TYPE_ENUM", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Integer fieldTypeEnum;
    @XmlElement(name = "FLAG_VALUE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Boolean flagValue;

    @XmlElement(name = "TEXT_VALUE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private String textValue;

    @XmlElement(name = "DATE_VALUE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private String dateValue;

    @XmlElement(name = "NUM_VALUE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Double numValue;
    /**
     * Duration in tenths of a minute.
     */
    @XmlElement(name = "DUR_VALUE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Long durValue;
    /**
     * @see DurationFormat
     */
    @XmlElement(name = "DUR_FMT", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private Integer durFmt;

    @XmlElement(name = "CODE_VALUE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/", required = false)
    private String codeValue;

    private TaskCustomFields() {
        // for jaxb
    }

    /**
     * Takes UUIDs and stores their string form; a null argument fails here with
     * NullPointerException.
     */
    public TaskCustomFields(UUID projUid, UUID mdPropUid) {
        this.projUid = projUid.toString();
        this.mdPropUid = mdPropUid.toString();
    }

    /**
     * The builder calls this with its running counter, which keeps ids unique within one builder.
     */
    void setId(int id) {
        this.id = "TaskCustomFields" + id;
    }

    void setCustomFieldUid(UUID customFieldUid) {
        this.customFieldUid = customFieldUid.toString();
    }

    void setTaskUid(UUID taskUid) {
        this.taskUid = taskUid.toString();
    }

    /**
     * Each typed setter checks the field type with Guava's checkArgument, which throws
     * IllegalArgumentException on a mismatch. It then stores the type id and the value and returns
     * this for chaining. Values set earlier by other setters stay set.
     */
    public TaskCustomFields setFlag(FieldType fieldType, Boolean value) {
        Preconditions.checkArgument(fieldType == FieldType.Flag);
        this.fieldTypeEnum = fieldType.getId();
        this.flagValue = value;
        return this;
    }

    public TaskCustomFields setText(FieldType fieldType, String value) {
        Preconditions.checkArgument(fieldType == FieldType.Text);
        this.fieldTypeEnum = fieldType.getId();
        this.textValue = value;
        return this;
    }

    public TaskCustomFields setDate(FieldType fieldType, Date value) {
        Preconditions.checkArgument(fieldType == FieldType.Date);
        this.fieldTypeEnum = fieldType.getId();
        this.dateValue = format(value);
        return this;
    }

    /**
     * Accepts both the Number and Cost types, which share the NUM_VALUE element.
     */
    public TaskCustomFields setNumber(FieldType fieldType, Double value) {
        Preconditions.checkArgument(fieldType == FieldType.Number || fieldType == FieldType.Cost);
        this.fieldTypeEnum = fieldType.getId();
        this.numValue = value;
        return this;
    }

    /**
     * Converts minutes to tenths of a minute and sets the format to minutes; for example, 90 gives
     * 900. A null argument fails on unboxing.
     */
    public TaskCustomFields setDuration(FieldType fieldType, Long durationInMinutes) {
        Preconditions.checkArgument(fieldType == FieldType.Duration);
        this.fieldTypeEnum = fieldType.getId();
        this.durValue = durationInMinutes * 10L;
        this.durFmt = DurationFormat.Minute.getCode();
        return this;
    }

    /**
     * Stores the UUID's string form in CODE_VALUE, using the same type check as setText.
     */
    public TaskCustomFields setCode(FieldType fieldType, UUID value) {
        Preconditions.checkArgument(fieldType == FieldType.Text);
        this.fieldTypeEnum = fieldType.getId();
        this.codeValue = value.toString();
        return this;
    }

    TaskCustomFields setModified() {
        this.hasChanges = "modified";
        return this;
    }

    /**
     * Sets only the type id, with no check and no change to any value.
     */
    public TaskCustomFields setFieldTypeEnum(FieldType fieldTypeEnum) {
        this.fieldTypeEnum = fieldTypeEnum.getId();
        return this;
    }

    /**
     * Builds a new formatter on each call, with a pattern that gives the date and time to the
     * second and no zone suffix.
     */
    private static String format(Date date) {
        return Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd'T'HH:mm:ss").create().format(date);
    }

    /**
     * Each getter parses on every call and throws if the field was never set or doesn't hold a
     * valid UUID.
     */
    public UUID getTaskUid() {
        return UUID.fromString(taskUid);
    }

    public UUID getMdPropUid() {
        return UUID.fromString(mdPropUid);
    }

    public UUID getCustomFieldUid() {
        return UUID.fromString(customFieldUid);
    }
}
