package com.telravo.facedetect.library.facedetector.listener;

import com.telravo.facedetect.library.facedetector.OcftFaceDetectResult;

/**
 * In onDetectComplete, any result frame may be null when fewer than five frames were detected.
 */
public interface OnOcftFaceDetectorListener {
    /**
     * 人脸检测提示
     * <br>
     * @param tips 人脸检测提示状态码
     */
    void onDetectTips(int tips);

    /**
     * 动作检测提示
     *
     * @param tips 动作检测提示状态码
     */
    void onDetectMotionTips(int tips);

    /**
     * 每一个动作检测完成
     *
     * @param motion 动作代码
     */
    void onDetectMotionDone(int motion);

    /**
     * 所有动作检测完成
     *
     * @param detectResult 检测结果
     * @see OcftFaceDetectResult
     */
    void onDetectComplete(OcftFaceDetectResult detectResult);

    /**
     * 检测启动前失败
     *
     * @param error 错误码
     */
    void onDetectStartFail(int error);

    /**
     * 检测过程中断，需要重新开始检测
     *
     * @param error 错误码
     */
    void onInterruptError(int error);
}
