/*
 * Jackson-filled answer bean that is Serializable, so a list of them can go through an intent
 * extra, as Explanation reads them with getSerializableExtra.
 */
package com.beldelor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The user's answer to one question of a test; questionNumber starts at 1 and response is null
 * while the question is unanswered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestResponseDTO implements Serializable {

    /**
     * The question travels inside each response, and Explanation needs it non-null.
     */
    private TestQuestionDTONoChapterDTO testQuestionDTONoChapterDTO;
    private Integer questionNumber;
    /**
     * Letters separated by commas; Explanation compares them as a set with the correct letters.
     */
    private String response;
    /**
     * Primitive flags, so each is false when the JSON leaves it out, never null.
     */
    private boolean attempted;
    private boolean correct;
    private boolean marked;

    public TestQuestionDTONoChapterDTO getTestQuestionDTONoChapterDTO() {
        return testQuestionDTONoChapterDTO;
    }

    public void setTestQuestionDTONoChapterDTO(TestQuestionDTONoChapterDTO testQuestionDTONoChapterDTO) {
        this.testQuestionDTONoChapterDTO = testQuestionDTONoChapterDTO;
    }

    public Integer getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(Integer questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isAttempted() {
        return attempted;
    }

    public void setAttempted(boolean attempted) {
        this.attempted = attempted;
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
}
