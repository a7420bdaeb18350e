/*
 * Carries the detection options between screens as a Parcelable intent extra under EXTRA_CONFIG:
 * six on/off flags and a list of motion codes. writeToParcel and the Parcel constructor must read
 * and write the fields in the same order, each flag as an int 1 or 0, followed by the list.
 * toString lists the flags other than isClock and names each motion through OcftFaceConstants.
 */
package com.pritenex.ocr.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.telravo.facedetect.library.common.OcftFaceConstants;

import java.util.ArrayList;
import java.util.List;

public class ConfigBundle implements Parcelable {
    public static final String EXTRA_CONFIG = "face_detect_config";

    private boolean isClock;      // 是否倒计时
    private boolean isWord;       // 是否文字提示
    private boolean isVoice;      // 是否语音提示
    private boolean isAnim;       // 是否动画提示
    private boolean isAurora;     // 是否炫光活检
    private boolean isLive;       // 是否无声活检
    /**
     * Starts empty, so the Parcel constructor can fill it and motionListToString can size it;
     * setMotions(null) would break both.
     */
    private List<Integer> motions = new ArrayList<>();   // 活检动作，可以为空

    public ConfigBundle() {
    }

    public void setCountdown(boolean clock) {
        isClock = clock;
    }

    public boolean isCountDown() {
        return isClock;
    }

    public void setTextPrompt(boolean word) {
        isWord = word;
    }

    public boolean isTextPrompt() {
        return isWord;
    }

    public void setVoicePrompt(boolean voice) {
        isVoice = voice;
    }

    public boolean isVoicePrompt() {
        return isVoice;
    }

    public void setAnimationPrompt(boolean anim) {
        isAnim = anim;
    }

    public boolean isAnimationPrompt() {
        return isAnim;
    }

    public void setLiveDetection(boolean live) {
        isLive = live;
    }

    public boolean isLiveDetection() {
        return isLive;
    }

    public void setAuroraDetection(boolean aurora) {
        isAurora = aurora;
    }

    public boolean isAuroraDetection() {
        return isAurora;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setMotions(List<Integer> motions) {
        this.motions = motions;
    }

    public List<Integer> getMotions() {
        return motions;
    }

    /**
     * Must mirror writeToParcel field by field; reading in another order would shift every later
     * value, e.g. isWord would receive isClock's int.
     */
    protected ConfigBundle(Parcel in) {
        isClock = in.readInt() == 1;
        isWord = in.readInt() == 1;
        isVoice = in.readInt() == 1;
        isAnim = in.readInt() == 1;
        isAurora = in.readInt() == 1;
        isLive = in.readInt() == 1;
        // readList appends into the empty list built by the field initializer.
        in.readList(motions, ClassLoader.getSystemClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isClock ? 1 : 0);
        dest.writeInt(isWord ? 1 : 0);
        dest.writeInt(isVoice ? 1 : 0);
        dest.writeInt(isAnim ? 1 : 0);
        dest.writeInt(isAurora ? 1 : 0);
        dest.writeInt(isLive ? 1 : 0);
        dest.writeList(motions);
    }

    /**
     * Android rebuilds the object from a parcel through this CREATOR field.
     */
    public static final Parcelable.Creator<ConfigBundle> CREATOR = new Parcelable.Creator<ConfigBundle>() {
        @Override
        public ConfigBundle createFromParcel(Parcel in) {
            return new ConfigBundle(in);
        }

        @Override
        public ConfigBundle[] newArray(int size) {
            return new ConfigBundle[size];
        }
    };

    @Override
    public String toString() {
        return "isWord = " + isWord + ", isVoice = " + isVoice + ", isAnim = " + isAnim
            + ", isAurora = " + isAurora + ", isLive = " + isLive + ", motions = "
            + motionListToString();
    }

    /**
     * Joins entries as name(code) with ", " only between them, so two motions give "A(x), B(y)"
     * and an empty list gives "".
     */
    private String motionListToString() {
        StringBuilder sb = new StringBuilder();
        int size = motions.size();
        for (int i = 0; i < size; i++) {
            // Unboxing a null element here would throw NullPointerException.
            int motion = motions.get(i);
            sb.append(OcftFaceConstants.motionTypeToString(motion));
            sb.append("(").append(motion).append(")");
            if (i < size - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
