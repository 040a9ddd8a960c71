/*
 * Holds one question group of the guide: its type, its id, the raw JSON text of its questions and
 * answers, and whether its answers are expanded.
 */
package com.evdevex.btc.bean;

/**
 * A question type of the user guide with its questions and answers (JSON array text).
 */
public class UserGuideBean {

    private String questionType = "";
    private String questionId = "";
    private String qAndAJsonArray = "";
    /**
     * showAnswer starts false, so a new group stays collapsed until something toggles it.
     */
    private boolean showAnswer = false;

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getqAndAJsonArray() {
        return qAndAJsonArray;
    }

    public void setqAndAJsonArray(String qAndAJsonArray) {
        this.qAndAJsonArray = qAndAJsonArray;
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }
}
