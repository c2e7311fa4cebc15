/*
 * Stand-in for com.broooapps.otpedittext2.OtpEditText (the OtpEditText library, which no package
 * registry serves). Only what MPinDialog and SetMPinDialog call: a numeric 4-digit field that
 * reports the value when the last digit is typed, returns it when complete, and shakes on error.
 */
package com.broooapps.otpedittext2;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpEditText extends AppCompatEditText {

    private static final int LENGTH = 4;
    private OnCompleteListener onCompleteListener;

    public OtpEditText(Context context) {
        this(context, null);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onCompleteListener != null && s.length() == LENGTH) {
                    onCompleteListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    /** The typed digits once all of them are there, else null. */
    public String getOtpValue() {
        Editable text = getText();
        return (text != null && text.length() == LENGTH) ? text.toString() : null;
    }

    public void triggerErrorAnimation() {
        TranslateAnimation shake = new TranslateAnimation(0, 12, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(4));
        startAnimation(shake);
    }
}
