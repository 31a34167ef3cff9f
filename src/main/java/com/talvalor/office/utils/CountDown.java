/*
 * Turns a TextView into a countdown: on each tick it is disabled and shows the remaining seconds,
 * and on finish it is enabled and gets back the text captured at construction.
 */
package com.talvalor.office.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDown extends CountDownTimer {

    private final TextView textView;
    private final CharSequence text;

    public CountDown(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Rounds rather than truncates, so 59,600 ms left shows as 60s.
        textView.setText(Math.round(millisUntilFinished / 1000.0) + "s");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(text);
    }
}
