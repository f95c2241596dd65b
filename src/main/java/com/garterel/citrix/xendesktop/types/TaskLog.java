/*
 * Immutable record of one task run, holding its run date, category, task and result codes, and an
 * error message. The constructor stores each value as passed. Two getters translate the category
 * and result codes into text through XenDesktopConstants maps, and the raw codes stay readable
 * beside them.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class TaskLog extends ODataResource
{
    private final Long id;
    private final DateTime runDate;
    private final Integer taskCategory;
    private final Integer task;
    private final Integer result;
    private final String errorMessage;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    /**
     * Arguments are not checked, so a missing errorMessage or date stays null.
     */
    public TaskLog(final Long id,
                   final DateTime runDate,
                   final Integer taskCategory,
                   final Integer task,
                   final Integer result,
                   final String errorMessage,
                   final DateTime createdDate,
                   final DateTime modifiedDate)
    {
        this.id = id;
        this.runDate = runDate;
        this.taskCategory = taskCategory;
        this.task = task;
        this.result = result;
        this.errorMessage = errorMessage;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    public Long getId() { return id; }

    public DateTime getRunDate() { return runDate; }

    public Integer getTaskCategory() { return taskCategory; }

    /**
     * Looks taskCategory up in ENUM_TASK_CATEGORY. When the map has no text for the code, the
     * fixed text "Unknown value encountered." is returned, so a new category shows up in output
     * instead of as null.
     */
    public String getTaskCategoryEnum()
    {
        String enumString = XenDesktopConstants.ENUM_TASK_CATEGORY.get(taskCategory);
        if (enumString == null)
        {
            return "Unknown value encountered.";
        }

        return enumString;
    }

    public Integer getTask() { return task; }

    public Integer getResult() { return result; }

    /**
     * Uses the same lookup-and-fallback as getTaskCategoryEnum, over ENUM_TASK_RESULT with the
     * result code. The task code itself has no text lookup.
     */
    public String getResultEnum()
    {
        String enumString = XenDesktopConstants.ENUM_TASK_RESULT.get(result);
        if (enumString == null)
        {
            return "Unknown value encountered.";
        }

        return enumString;
    }

    public String getErrorMessage() { return errorMessage; }

    public DateTime getCreatedDate() { return createdDate; }

    public DateTime getModifiedDate() { return modifiedDate; }
}
