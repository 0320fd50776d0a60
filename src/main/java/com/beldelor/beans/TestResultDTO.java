/*
 * Jackson fills this bean through its setters from the server's JSON and skips any property the
 * class does not declare. Because it is Serializable, it can be written out as Java serialized
 * bytes.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One sitting of a chapter test: its responses in question order, the seconds left and, once
 * finished, the score in percent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestResultDTO implements Serializable {

    private Integer testResultId;
    private ChapterDTO chapterDTO;
    /**
     * Holds the caller's list itself, not a copy, so any change made through getResponses()
     * changes this result.
     */
    private List<TestResponseDTO> responses;
    private Integer timeLeft;
    /**
     * For example, a sitting with three of four questions right reads 75.0, and History shows it
     * as "75.0%".
     */
    private Double score;

    public Integer getTestResultId() {
        return testResultId;
    }

    public void setTestResultId(Integer testResultId) {
        this.testResultId = testResultId;
    }

    public ChapterDTO getChapterDTO() {
        return chapterDTO;
    }

    public void setChapterDTO(ChapterDTO chapterDTO) {
        this.chapterDTO = chapterDTO;
    }

    public List<TestResponseDTO> getResponses() {
        return responses;
    }

    public void setResponses(List<TestResponseDTO> responses) {
        this.responses = responses;
    }

    public Integer getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(Integer timeLeft) {
        this.timeLeft = timeLeft;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }
}
