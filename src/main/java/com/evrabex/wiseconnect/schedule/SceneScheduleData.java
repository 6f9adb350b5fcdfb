/*
 * Extends the schedule data copied from an existing WiSeScheduleData with a scene, a priority, a
 * retry count and an index. The index is set only through the two-argument constructor.
 * getScheduleType reads the same field that setRetryCount writes.
 */
package com.evrabex.wiseconnect.schedule;

import com.evrabex.wiseconnect.scene.WiSeScene;

/**
 * Schedule data carrying a scene, an index, a priority and a retry count.
 */
public class SceneScheduleData extends WiSeScheduleData{
    WiSeScene scene;
    /**
     * All three start at 0; index has no setter, so the one-argument constructor leaves it at 0
     * for good.
     */
    int priority,retryCount,index;

    public SceneScheduleData(WiSeScheduleData wiSeScheduleData,int index) {
        super(wiSeScheduleData);
        this.index=index;
    }

    public SceneScheduleData(WiSeScheduleData wiSeScheduleData) {
        super(wiSeScheduleData);
    }

    public WiSeScene getScene() {
        return scene;
    }

    public void setScene(WiSeScene scene) {
        this.scene = scene;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** The schedule type (1101, 1103, 75, 519...) is set through setRetryCount. */
    public int getScheduleType() {
        return retryCount;
    }

    public int getIndex() {
        return index;
    }
}
