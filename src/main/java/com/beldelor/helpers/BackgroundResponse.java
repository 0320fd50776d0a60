/*
 * The answer is flattened for storage: the constructor copies the plain values out of a
 * TestResponseDTO, and the nested question is reduced to its id. The no-argument constructor and
 * the setters let a deserializer rebuild the object later. Every field is a String, boxed number
 * or boolean, so none of them ties the object to the DTO it came from.
 */
package com.beldelor.helpers;

import com.beldelor.beans.TestResponseDTO;

import java.io.Serializable;

/**
 * Serializable copy of an answer that could not be sent, with what responses/response takes. It is
 * keyed in Globals by "testResultId:questionNumber", so a later answer to the same question
 * replaces the earlier one.
 */
public class BackgroundResponse implements Serializable {
    /**
     * Kept as text because it forms the first half of the "testResultId:questionNumber" key.
     */
    private String testResultId;
    private Integer questionNumber;
    private Integer testQuestionId;
    private String response;
    private boolean correct;
    private boolean marked;
    /**
     * Text, like testResultId, so it can go into the request as it stands.
     */
    private String timeLeft;

    public BackgroundResponse() {
    }

    /**
     * The values are taken at call time, so later edits to testResponseDTO do not reach this copy.
     * A TestResponseDTO with no question object makes the testQuestionId line throw
     * NullPointerException.
     */
    public BackgroundResponse(String testResultId, TestResponseDTO testResponseDTO, String timeLeft) {
        this.testResultId = testResultId;
        this.questionNumber = testResponseDTO.getQuestionNumber();
        this.testQuestionId = testResponseDTO.getTestQuestionDTONoChapterDTO().getTestQuestionId();
        this.response = testResponseDTO.getResponse();
        this.correct = testResponseDTO.isCorrect();
        this.marked = testResponseDTO.isMarked();
        this.timeLeft = timeLeft;
    }

    public String getTestResultId() {
        return testResultId;
    }

    public void setTestResultId(String testResultId) {
        this.testResultId = testResultId;
    }

    public Integer getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(Integer questionNumber) {
        this.questionNumber = questionNumber;
    }

    public Integer getTestQuestionId() {
        return testQuestionId;
    }

    public void setTestQuestionId(Integer testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }
}
