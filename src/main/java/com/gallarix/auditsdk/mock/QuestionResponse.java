package com.gallarix.auditsdk.mock;

import com.gallarix.auditsdk.data.model.Data;
import com.gallarix.auditsdk.data.model.QuestionItem;

/**
 * The audit server's answer to a question request.
 */
public class QuestionResponse extends Data<QuestionItem> {
    @Override
    public String toString() {
        return "QuestionResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
