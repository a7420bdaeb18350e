/*
 * Holds the intent extra keys and result codes that ResultActivity reads to show a detection
 * outcome, error text and image path.
 */
package com.pritenex.ocr.bean;

public class FaceDetectResult {

    public static final String EXTRA_RESULT = "face_detect_result";
    // 检测成功
    public static final int RESULT_SUCCESS = 1;
    // 检测失败
    public static final int RESULT_FAILURE = 2;
    // 检测超时
    public static final int RESULT_OVERTIME = 3;

    public static final String EXTRA_ERR_MSG = "face_error_message";
    // 人脸照片的保存路径
    public static final String EXTRA_IMAGE_PATH = "face_image_path";

}
