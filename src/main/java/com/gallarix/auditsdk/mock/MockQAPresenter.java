/*
 * Question-answer presenter that replays canned data. Construction creates a speech handler only
 * when a speech library class loads. start initialises that handler if it exists, then schedules a
 * task that tells the view it is ready and shows the first canned question. All other presenter
 * hooks only write a log line.
 */
package com.gallarix.auditsdk.mock;

import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.AuditException;
import com.gallarix.auditsdk.feature.questionanswer.SpeechHandler;
import com.gallarix.auditsdk.feature.questionanswer.QuestionAnswerContract;

public class MockQAPresenter implements QuestionAnswerContract.Presenter {
    private QuestionAnswerContract.QuestionView view;
    private SpeechHandler speech;

    public MockQAPresenter(QuestionAnswerContract.QuestionView v) {
        this.view = v;
        Class<?> aClass = null;
        // Probing by class name lets the presenter work without the speech library. A missing
        // class only prints a stack trace and leaves speech null, which start checks.
        try {
            aClass = Class.forName("com.iflytek.cloud.Version");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (aClass != null) {
            Logger.info("QAPresenterMock", "init SpeechHandler");
            speech = new SpeechHandler();
        }
    }

    @Override
    public void start() {
        Logger.info("QAPresenterMock", "init() ");
        if (speech != null) {
            try {
                // An AuditException from init is printed and swallowed, and the delayed question
                // is still scheduled.
                speech.init();
            } catch (AuditException e) {
                e.printStackTrace();
            }
        }
        // After a delay of 3 seconds (postDelayedSeconds), the view is prepared and shown
        // question index 0.
        view.postDelayedSeconds(new Runnable() {
            @Override
            public void run() {
                view.onReadyToQa();
                // A new data set is built each time the task runs, so the embedded JSON is parsed
                // again on every start.
                MockQuestionData data = new MockQuestionData();
                view.showQuestion(data.getQuestion(0), true);
            }
        }, 3);
    }

    @Override
    public void startQuestions() {
        Logger.info("QAPresenterMock", "start() ");
    }

    @Override
    public void onCountDownEnd() {
        Logger.info("QAPresenterMock", "startWhenCountDownEnd() ");
    }

    @Override
    public void retry() {
        Logger.info("QAPresenterMock", "connectSuccess() ");
    }

    @Override
    public void onRoomReady() {
        Logger.info("QAPresenterMock", "onEnterRoomSuccess() ");
    }

    @Override
    public void hangUp() {
        Logger.info("QAPresenterMock", "leaveAudit() ");
    }

    @Override
    public void release() {
        Logger.info("QAPresenterMock", "onDestroy() ");
    }

}
