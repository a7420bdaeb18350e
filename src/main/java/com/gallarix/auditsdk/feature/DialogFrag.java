/*
 * Builds a full-screen, untitled dialog that can't be cancelled, from its arguments bundle.
 * newInstance stores the request code and message, and onCreateView shows the message and wires OK
 * and Cancel. With a callback set, each button hands the request code to it and leaves dismissing
 * to it; without one, the button only dismisses.
 */
package com.gallarix.auditsdk.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gallarix.auditsdk.R;

/**
 * A message with OK and Cancel, answered to its callback with its request code.
 */
public class DialogFrag extends DialogFragment {
    private static final String KEY_CODE = "requestCode";
    private static final String KEY_MESSAGE = "message";
    /**
     * Held only on the instance, not in the arguments; while it is null, both buttons just
     * dismiss.
     */
    private DialogFragCallback callback;

    public static DialogFrag newInstance(int requestCode, String message) {
        DialogFrag dialog = new DialogFrag();
        Bundle args = new Bundle();
        args.putInt(KEY_CODE, requestCode);
        args.putString(KEY_MESSAGE, message);
        dialog.setArguments(args);
        // Back presses and outside taps don't close it, so only the two buttons answer.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setCallback(DialogFragCallback callback) {
        this.callback = callback;
    }

    public void show(FragmentActivity activity, FragmentManager manager, String tag) {
        // A finishing activity gets no dialog.
        if (!activity.isFinishing()) {
            show(manager, tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_finish_check, container, false);
        // Read once and captured by both listeners, so OK and Cancel answer with the same code.
        final int requestCode = getArguments().getInt(KEY_CODE);
        ((TextView) view.findViewById(R.id.title_finish)).setText(getArguments().getString(KEY_MESSAGE));
        view.findViewById(R.id.ok_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm(requestCode);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        view.findViewById(R.id.cancel_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel(requestCode);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        return view;
    }
}
