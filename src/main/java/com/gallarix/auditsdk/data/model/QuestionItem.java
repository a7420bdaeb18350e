package com.gallarix.auditsdk.data.model;

import java.io.Serializable;

/**
 * One question of the audit's question-and-answer: its number, code and text, and its state
 * ("0" to ask, "2" when the questions end).
 */
public class QuestionItem implements Serializable {
    public int sn;
    public String code;
    public String question;
    public String qaStatus;
    public String timestamp;

    @Override
    public String toString() {
        return "QuestionItem{sn=" + sn + ", code=" + code + ", question=" + question + ", qaStatus=" + qaStatus
                + ", timestamp=" + timestamp + "}";
    }
}
