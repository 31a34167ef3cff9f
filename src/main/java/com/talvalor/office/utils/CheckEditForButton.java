/*
 * Enables a button only while every registered EditText holds non-blank text. addEditText attaches
 * this watcher to each field, so any edit reruns afterTextChanged. That method rechecks all
 * fields, sets the button and passes the result to the optional listener.
 */
package com.talvalor.office.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.talvalor.office.constants.EditTextChangeListener;

import java.util.*;

public class CheckEditForButton implements TextWatcher {

    private final Button button;
    private final List<EditText> editTexts = new ArrayList<>();
    private EditTextChangeListener listener;

    public CheckEditForButton(Button button) {
        this.button = button;
    }

    public void addEditText(EditText... editTexts) {
        Collections.addAll(this.editTexts, editTexts);
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(this);
        }
    }

    public void setListener(EditTextChangeListener listener) {
        this.listener = listener;
        // Runs the check at once so the button and the new listener match the current text; the
        // Editable argument is unused, hence null.
        afterTextChanged(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Starts true, so with no fields registered the button is enabled.
        boolean allHasContent = true;
        for (EditText editText : editTexts) {
            allHasContent &= !StringUtils.isBlank(editText.getText().toString());
        }
        button.setEnabled(allHasContent);
        if (listener != null) {
            listener.allHasContent(allHasContent);
        }
    }
}
