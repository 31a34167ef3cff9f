/*
 * Callback telling whether every watched field has non-blank text.
 */
package com.talvalor.office.constants;

public interface EditTextChangeListener {
    void allHasContent(boolean isHasContent);
}
