/*
 * Serializable pair of a test result id and a remaining-time count; Globals keeps these in a map
 * keyed by the id, so one entry exists per test result.
 */
package com.beldelor.helpers;

import java.io.Serializable;

public class BackgroundSubmit implements Serializable {
    private int testResultId;
    private int timeLeft;

    public BackgroundSubmit() {
    }

    public BackgroundSubmit(int testResultId, int timeLeft) {
        this.testResultId = testResultId;
        this.timeLeft = timeLeft;
    }

    public int getTestResultId() {
        return testResultId;
    }

    public void setTestResultId(int testResultId) {
        this.testResultId = testResultId;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }
}
