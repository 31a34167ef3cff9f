/*
 * Base activity that keeps itself in context for subclasses and holds one progress dialog:
 * showWaitDialog creates an indeterminate, untitled dialog and stores it, and dismissDialog closes
 * the stored one.
 */
package com.talvalor.office.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity {

    protected Context context;
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public void showWaitDialog(String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
        waitDialog = ProgressDialog.show(this, null, message, true, cancelable, listener);
    }

    public void dismissDialog() {
        // The null check covers calls made before any dialog was shown.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    public void showLog(String msg) {
        Log.i(getClass().getSimpleName(), msg);
    }
}
