package com.gallarix.auditsdk.feature;

/**
 * What a {@link DialogFrag}'s buttons do. Confirming acknowledges the message; each answer closes
 * the dialog.
 */
public class DialogFragCallback {
    private final DialogFrag dialog;

    public DialogFragCallback(DialogFrag dialog) {
        this.dialog = dialog;
    }

    public void onConfirm(int requestCode) {
        onAcknowledge(requestCode);
    }

    public void onCancel(int requestCode) {
        dialog.dismissAllowingStateLoss();
    }

    public void onAcknowledge(int requestCode) {
        dialog.dismissAllowingStateLoss();
    }
}
