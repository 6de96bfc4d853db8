package com.android.eyeshield.liet.common;

/**
 * A task of the server's task list (Gson bean); state 1 means its reward was claimed.
 */
public class TaskAdModel {
    /**
     * Gson fills these fields by name, so renaming one stops it being parsed from the task list.
     */
    private int taskId;
    private String taskName;
    private String des;
    private int state;

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getDes() {
        return des;
    }

    public int getState() {
        return state;
    }
}
