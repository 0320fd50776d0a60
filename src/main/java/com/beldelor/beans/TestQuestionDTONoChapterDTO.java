/*
 * Jackson-filled, Serializable question bean whose getters and setters pass values through
 * unchanged; Explanation reads the options, correct letters, type and explanation from it.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A question without its chapter. correctResponse holds the letters of the right options, comma
 * separated and sorted, like "A" or "A,C"; type is for example FIXED_MULTIPLE_CHOICE or DRAG_AND_DROP.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestQuestionDTONoChapterDTO implements Serializable {

    private Integer testQuestionId;
    /**
     * HTML, like the options and the explanation, rendered through Explanation's html.
     */
    private String question;
    /**
     * Options A to E; Explanation hides the card of a null or empty one, so a question may use
     * fewer than five.
     */
    private String responseA;
    private String responseB;
    private String responseC;
    private String responseD;
    private String responseE;
    /**
     * Explanation splits this on commas into a set, so "A,C" marks both A and C as correct there,
     * and a null value marks none.
     */
    private String correctResponse;
    /**
     * Passed to Explanation's html, which throws on null.
     */
    private String explanation;
    private String videoUrl;
    /**
     * Compared with equals on this value, so a null type throws in Explanation.
     */
    private String type;
    /**
     * Boxed, so null when the JSON omits it.
     */
    private Integer maxNumberOfChoices;

    public Integer getTestQuestionId() {
        return testQuestionId;
    }

    public void setTestQuestionId(Integer testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResponseA() {
        return responseA;
    }

    public void setResponseA(String responseA) {
        this.responseA = responseA;
    }

    public String getResponseB() {
        return responseB;
    }

    public void setResponseB(String responseB) {
        this.responseB = responseB;
    }

    public String getResponseC() {
        return responseC;
    }

    public void setResponseC(String responseC) {
        this.responseC = responseC;
    }

    public String getResponseD() {
        return responseD;
    }

    public void setResponseD(String responseD) {
        this.responseD = responseD;
    }

    public String getResponseE() {
        return responseE;
    }

    public void setResponseE(String responseE) {
        this.responseE = responseE;
    }

    public String getCorrectResponse() {
        return correctResponse;
    }

    public void setCorrectResponse(String correctResponse) {
        this.correctResponse = correctResponse;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getMaxNumberOfChoices() {
        return maxNumberOfChoices;
    }

    public void setMaxNumberOfChoices(Integer maxNumberOfChoices) {
        this.maxNumberOfChoices = maxNumberOfChoices;
    }
}
