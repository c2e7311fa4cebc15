/*
 * Stand-in for com.broooapps.otpedittext2.OnCompleteListener (the OtpEditText library, which no
 * package registry serves): the callback OtpEditText calls once all digits are typed.
 */
package com.broooapps.otpedittext2;

public interface OnCompleteListener {
    void onComplete(String value);
}
