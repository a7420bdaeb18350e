/*
 * Polls the audit backend every two seconds for the current question, picks what to do with each
 * result by stage, shows it through the view and reads it aloud with the iFlytek synthesizer.
 * start() must run before startQuestions(), because it loads the two mode values that
 * isQaEnabled() and the speech and display checks read. Stage goes from 0 (waiting) to 1 (first
 * question stored, view told it can count down) to 2 (set by onCountDownEnd). Only in stage 2 are
 * questions shown and spoken. Questions stop when an item with qaStatus "2" and no text arrives,
 * or when speech completion ends the session. release() frees both the synthesizer and the poll
 * thread.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.text.TextUtils;

import com.iflytek.cloud.SpeechError;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.AuditException;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.event.EventReporter;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.data.net.DataSource;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 问答功能模块的 MVP.Presenter
 */
public class QuestionAnswerPresenter implements QuestionAnswerContract.Presenter {

    private static final String TAG = "QAPresenter";

    //变量


    private final AuditPageConfig auditInfo;
    private int pageIndex = 1; // index for question
    private QuestionPoller poller;
    /**
     * Written from DataSource callbacks during polling and read from view-driven calls, so it is
     * volatile.
     */
    private volatile QuestionItem currentQuestion;
    private final QuestionAnswerContract.QuestionView view;
    private final AtomicInteger questionCount = new AtomicInteger(1);
    /**
     * 0: 倒计时开始前, 1: 倒计时中, 2: 问答已开始
     */
    private final AtomicInteger stage = new AtomicInteger(0);
    //0 is auto,do not display answer ; 1 is display only;2 is both
    private int qaMode; // 问答模式, 0 自动播放语音, 1 只文字, 2 两者都需要, 3 不自动问答

    private final String channelType = "2";

    /**
     * Set from auditInfo.getQaMode() in start(); isQaEnabled() requires it to be 0.
     */
    private int currentQuestion1;

    public QuestionItem getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(QuestionItem currentQuestion) {
        this.currentQuestion = currentQuestion;
    }









    private SpeechHandler speechHandler;

    /**
     * Owns one single-thread scheduler and at most one tracked repeating task. stopPolling cancels
     * that task but keeps the executor alive for reuse, while release3 shuts the executor down for
     * good.
     */
    class QuestionPoller {
        private ScheduledFuture<?> pollTask;
        private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        private final Runnable pollRunnable = new Runnable() {
            @Override public void run() {
                // Asks for the question after the current one. nextSn gives 1 when nothing is
                // stored yet, or sn + 1. The page index is sent as text.
                DataSource.getInstance().getQuestion(auditInfo.getAuditNo(), nextSn(), String.valueOf(pageIndex),
                        auditInfo.getDataHelperKey(), new DataSource.Callback<QuestionItem>() {
                            @Override public void onSuccess(QuestionItem questionItem) {
                                if (null != questionItem) {
                                    Logger.warn(TAG, "onResponse() called , questionItem = [" + questionItem.toString() + "]");
                                    // Null results are dropped without a log, and errors are only
                                    // logged, so polling goes on at the next tick either way.
                                    onQuestionReceived(questionItem);
                                }
                            }

                            @Override public void onError(String code, String msg) {
                                Logger.warn(TAG, msg);
                            }
                        });
            }
        };

        void startPolling() {
            // Runs at once, then again 2 seconds after each run returns.
            pollTask = executor.scheduleWithFixedDelay(pollRunnable, 0, 2, TimeUnit.SECONDS);
        }

        void stopPolling() {
            if (pollTask != null) {
                try {
                    // Passing true interrupts a run in progress. A cancel on a task that is
                    // already done returns false, which is only logged.
                    boolean canceled = pollTask.cancel(true);
                    Logger.debug(TAG, "stop() called,cancelQA=" + canceled);
                } catch (Exception e) {
                    Logger.warn(TAG, e.getMessage());
                }
            }
        }

        /**
         * Stops the task, then waits up to 1 second for a clean shutdown and up to 1 more after
         * shutdownNow. After this the executor accepts no new tasks, so startPolling cannot be
         * used again.
         */
        void release3() {
            stopPolling();
            executor.shutdown();
            try {
                if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                    if (!executor.awaitTermination(1, TimeUnit.SECONDS))
                        Logger.debug(TAG, "release() called, Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                executor.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so the calling thread
                // still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }









    public QuestionAnswerPresenter(QuestionAnswerContract.QuestionView questionView, AuditPageConfig auditInfo) {
        this.view = questionView;
        this.poller = new QuestionPoller();
        this.auditInfo = auditInfo;
        // 只有存在讯飞 SDK 时才创建语音处理
        Class<?> versionClass;
        // The iFlytek classes are looked up by reflection. When they are missing, speechHandler
        // stays null, and every speech call in this class checks for that.
        try {
            versionClass = Class.forName("com.iflytek.cloud.Version");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            versionClass = null;
        }
        if (versionClass != null) {
            speechHandler = new SpeechHandler();
            Logger.info(TAG, "init SpeechHandler");
        }
    }



    @Override public void start() {
        Logger.info(TAG, "init() called");

        // Until start() runs, both modes are 0, which makes isQaEnabled() true and allows speech.
        this.currentQuestion1 = auditInfo.getQaMode();
        // qaMode is read from the auto-read setting, while currentQuestion1 comes from the QA mode
        // setting.
        this.qaMode = auditInfo.getAutoRead();
        if (speechHandler != null) {
            try {
                // If init fails, the handler is kept. Its speak() then returns without speaking
                // while the synthesizer is null, so questions are still shown.
                speechHandler.init();
            } catch (AuditException e) {
                e.printStackTrace();
                Logger.warn(TAG, "speech handler init fail");
            }
        }
    }


    public void playQuestionTts(String ttsContent, final boolean isFirstQuestion, final boolean isLastQuestion) {
        Logger.info(TAG, "playQuestionTTS() called with: ttsText = [" + ttsContent + "], isLastQuestion = [" + isLastQuestion + "]");
        // Speech is skipped in modes 1 and 3, and when the iFlytek SDK is absent.
        if (speechHandler == null || !isSpeechAllowed()) {
            return;
        }

        speechHandler.speak(ttsContent, new SpeechListenerAdapter() {
            @Override
            public void onCompleted(SpeechError speechError) {
                if (speechError != null) {
                    Logger.info(TAG, "playTts error=" + speechError.getErrorDescription());
                }

                // This runs even after a speech error. Callers in this class pass isLastQuestion()
                // as isFirstQuestion and isAnswering() as isLastQuestion, so the session ends
                // after speaking a question whose sn is not 1 and whose qaStatus is "2".
                if (!isFirstQuestion && isLastQuestion) {
                    endQuestionAnswer();
                }
            }
        });
    }



    //Anychat handle

    @Override
    public void retry() {
        // Nothing is sent when the channel number is null or empty, and the result is only logged.
        String channelType = AuditSdk.get().getDataHelper().getChannelNo();
        if (!TextUtils.isEmpty(channelType)) {
            DataSource.getInstance().modifyChannel(auditInfo.getAuditNo(), channelType, auditInfo.getDataHelperKey(), new DataSource.Callback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    Logger.debug( "modifyChannel" , "onsuccess  "+response);
                }

                @Override
                public void onError(String code, String errorMsg) {
                    Logger.debug( "modifyChannel" , "onError  "+code+" "+errorMsg);

                }
            });
        }
    }





    @Override public void onRoomReady() {
        // Sends "1" when the config reports device type one, otherwise "0".
        final String deviceType = auditInfo.isDeviceTypeOne() ? "1" : "0";
        DataSource.getInstance().notifyConnectAnychatVideoSuccess(auditInfo.getAuditNo(),
                auditInfo.getDataHelperKey(), deviceType, new DataSource.Callback<Object>() {
                    @Override public void onSuccess(Object response) {
                        EventReporter.reportEvent7100(auditInfo.getAuditNo());
                    }

                    @Override public void onError(String code, String errorMsg) {
                        // Appends the error code, so audit number "X" with code "E1" is reported
                        // as "X-E1".
                        EventReporter.reportEvent7100(auditInfo.getAuditNo() + '-' + code);
                    }
                });
    }

    @Override public void hangUp() {
        DataSource.getInstance().notifyLeaveAuditSdk(auditInfo.getAuditNo(), auditInfo.getDataHelperKey(), new DataSource.Callback<Object>() {
            @Override public void onSuccess(Object o) {
                // An empty string marks success, and the error code marks failure.
                EventReporter.reportEvent7800("");
            }

            @Override public void onError(String code, String msg) {
                EventReporter.reportEvent7800(code);
            }
        });
    }

    /**
     * 开问 开始问答 或者 是否显示问答界面
     * <p>
     */
    @Override
    public void startQuestions() {
        if (isQaEnabled()) {
            // Polling starts only here. When QA is disabled, no question ever arrives and stage
            // stays 0.
            poller.startPolling();
            EventReporter.reportEvent7200("startQaEnabled");

        } else {
            EventReporter.reportEvent7200("startQaDisabled");

        }
    }

    @Override public void onCountDownEnd() {
        Logger.debug(TAG, "startWhenCountDownEnd() called");
        EventReporter.reportEvent7200("CountDownEnd");
        // Stage is set before the check, so later poll results take the stage-2 path even if no
        // question has arrived yet.
        stage.set(2);
        if (isQaEnabled()) {
            if (currentQuestion != null) {
                // If nothing has arrived yet, nothing is shown here. The first stage-2 poll result
                // then goes through the qaStatus branches, because isSameQuestion is false while
                // currentQuestion is null.
                notifyNewQuestion(currentQuestion);
                playQuestionTts(currentQuestion.question, isLastQuestion(), isAnswering());
            }
        }
    }

    @Override public void release() {
        Logger.info(TAG, "onDestroy() called");
        if (speechHandler != null) {
            speechHandler.destroy();
        }
        poller.release3();
    }

    public void onQuestionReceived(QuestionItem questionItem) {
        Logger.info(TAG, "onGetQuestionItem() called with: questionItem = [" + questionItem + "]");
        switch (stage.get()) {
            // Only the first item is kept, and the view is told once that questions are ready. The
            // null check stops a repeat if stage is reset while a question is still stored.
            case 0:
                if (currentQuestion == null) {
                    setCurrentQuestion(questionItem);
                    stage.set(1);
                    view.onReadyToQa();
                }
                break;
            // During the countdown, newer items replace the stored one without touching the view
            // or speech.
            case 1:
                setCurrentQuestion(questionItem);
                break;
            // For the same code, a changed timestamp replaces the item and speaks it again without
            // redrawing the view. An equal timestamp means a repeated poll result and is ignored.
            case 2:
                //判断是不是同一个question
                if (isSameQuestion(questionItem)) {
                    //判断是否是同一条question
                    if (!getCurrentQuestion().timestamp.equals(questionItem.timestamp)) {
                        setCurrentQuestion(questionItem);
                        playQuestionTts(questionItem.question, isLastQuestion(), isAnswering());
                    }
                    return;
                }

                // "0" shows a new question. "2" with null or empty text ends the session. "2" with
                // text shows it. Any other status is ignored.
                if ("0".equals(questionItem.qaStatus)) {
                    showQuestion(questionItem);
                } else if ("2".equals(questionItem.qaStatus)) {
                    if (TextUtils.isEmpty(questionItem.question)) {
                        endQuestionAnswer();
                    } else {
                        showQuestion(questionItem);
                    }
                }
                break;
        }
    }

    private void showQuestion(QuestionItem questionItem) {
        // A null question is ignored, but an empty string in the "0" branch is still shown.
        if (questionItem.question != null) {
            setCurrentQuestion(questionItem);
            notifyNewQuestion(questionItem);
            playQuestionTts(questionItem.question, isLastQuestion(), isAnswering());
        }
    }

    /**
     * A null incoming code never counts as the same question, even when the stored code is also
     * null.
     */
    private boolean isSameQuestion(QuestionItem questionItem) {
        //判断是不是同一个question
        return getCurrentQuestion() != null
                && questionItem.code != null
                && questionItem.code.equals(getCurrentQuestion().code);
    }


    /**
     * 判断 App以哪种模式进行提问
     * 1.currentQuestion1==0
     * 2.qaMode ==3 不自动问答环节
     */
    public boolean isQaEnabled() {
        // currentQuestion1 = 0 with qaMode 2 gives true, and the same with qaMode 3 gives false.
        return currentQuestion1 == 0 && qaMode != 3;
    }


    private void endQuestionAnswer() {
        Logger.debug(TAG, "endQuestionAnswer() called");
        EventReporter.reportEvent7200("endQA");
        // Hides the view, stops speech and cancels polling. The executor itself stays alive until
        // release().
        closeView();
        if (speechHandler != null) {
            speechHandler.stopSpeaking();
        }
        stopPollingQuestion();
    }

    //通知界面更新问题
    public void notifyNewQuestion(QuestionItem questionItem) {
        // The event carries the question code, for example "newQuesCode=Q1" for code "Q1".
        EventReporter.reportEvent7200("newQuesCode=" + questionItem.code);
        if (view != null) {
            view.showQuestion(questionItem, isDisplayMode());
        }
    }

    private void closeView() {
        if (view != null) {
            view.hideQuestionAnswer();
        }
    }

    private void stopPollingQuestion() {
        Logger.debug(TAG, "stopPollingQuestion() called");
        if (poller != null) {
            poller.stopPolling();
        }
    }





    private boolean isDisplayMode() {
        // Modes 1 and 2 ask the view to display the answer text.
        return qaMode == 1 || qaMode == 2;
    }

    private boolean isSpeechAllowed() {
        // Modes 0 and 2 allow speech, so mode 1 is text only and mode 3 allows neither.
        return qaMode == 0 || qaMode == 2;
    }

    private boolean isLastQuestion() {
        // Treated as last when the stored item's sn equals 1.
        return currentQuestion != null && currentQuestion.sn == 1;
    }

    private boolean isAnswering() {
        return currentQuestion != null && "2".equals(currentQuestion.qaStatus);
    }

    private int nextSn() {
        // With sn 3 stored this returns 4. With nothing stored it returns 1.
        return currentQuestion != null ? currentQuestion.sn + 1 : 1;
    }

}
