package com.gallarix.auditsdk.feature.questionanswer;

import com.gallarix.auditsdk.data.model.QuestionItem;

/**
 * The audit session's question-and-answer: the screen and the presenter that drives it.
 */
public interface QuestionAnswerContract {

    interface QuestionView {
        void showQuestion(QuestionItem item, boolean resolveTemplate);

        void hideQuestionAnswer();

        void postDelayedSeconds(Runnable run, int seconds);

        /** The first question is ready: show the question panel and its countdown. */
        void onReadyToQa();
    }

    interface Presenter {
        /** Reads the page's modes and sets up speech, once, when the screen is made. */
        void start();

        void release();

        void onCountDownEnd();

        /** The user leaves the audit. */
        void hangUp();

        /** The video call is up: tell the server. */
        void onRoomReady();

        void startQuestions();

        void retry();
    }
}
