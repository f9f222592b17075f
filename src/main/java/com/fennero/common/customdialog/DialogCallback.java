/*
 * Contract for two-button dialogs; one implementer can serve several dialogs by branching on
 * requestCode.
 */
package com.fennero.common.customdialog;

/**
 * Answers of a dialog, each with the request code that the dialog was opened with.
 */
public interface DialogCallback {
    void onPositiveClick(int requestCode);

    void onNegativeClick(int requestCode);
}
