package com.dalrirex.lockapporactivity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrirex.lockapporactivity.R;

/**
 * Number pad of the lock (layout view_lock_number): the digits 0 to 9, a left and a right button
 * and an OK button, hidden until setOkButtonVisibility shows it. It keeps the password typed so far
 * and tells an OnNumberListener about every tap.
 */
public class PasswordView extends LinearLayout {

    /**
     * Taps on the pad. Left and right are the buttons at each side of the 0, as they are shown
     * (setSwitchButtons swaps them).
     */
    public interface OnNumberListener {
        /**
         * The first digit of a new password was typed.
         */
        void onStart();

        /**
         * A digit was typed (or OK tapped): the password typed so far.
         */
        void onNumberButton(String password);

        void onButtonRightClicked();

        void onButtonRightClickedLong();

        /**
         * The left button clears the password typed before this is called.
         */
        void onButtonLeftClicked();

        void onButtonLeftClickedLong();
    }

    private static final int[] NUMBER_BUTTONS = {R.id.lock_button_0, R.id.lock_button_1, R.id.lock_button_2,
            R.id.lock_button_3, R.id.lock_button_4, R.id.lock_button_5, R.id.lock_button_6, R.id.lock_button_7,
            R.id.lock_button_8, R.id.lock_button_9};

    private StringBuilder password = new StringBuilder();
    private OnNumberListener listener;
    private boolean tactileFeedback = false;
    private boolean switchButtons = false;
    private Button buttonLeft, buttonRight, buttonOk;

    public PasswordView(Context context) {
        super(context);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < NUMBER_BUTTONS.length; i++) {
            final String digit = String.valueOf(i);
            findViewById(NUMBER_BUTTONS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedback(v);
                    if (password.length() == 0 && listener != null) listener.onStart();
                    password.append(digit);
                    if (listener != null) listener.onNumberButton(getPassword());
                }
            });
        }

        buttonLeft = (Button) findViewById(R.id.lock_button_left);
        buttonRight = (Button) findViewById(R.id.lock_button_right);
        buttonOk = (Button) findViewById(R.id.lock_button_ok);

        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback(v);
                if (switchButtons) rightClicked();
                else leftClicked();
            }
        });
        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback(v);
                if (switchButtons) leftClicked();
                else rightClicked();
            }
        });
        buttonLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) return false;
                if (switchButtons) listener.onButtonRightClickedLong();
                else listener.onButtonLeftClickedLong();
                return true;
            }
        });
        buttonRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) return false;
                if (switchButtons) listener.onButtonLeftClickedLong();
                else listener.onButtonRightClickedLong();
                return true;
            }
        });
        // OK hands the password typed so far to the listener again, for a check on demand
        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback(v);
                if (listener != null) listener.onNumberButton(getPassword());
            }
        });
    }

    private void leftClicked() {
        clearPassword();
        if (listener != null) listener.onButtonLeftClicked();
    }

    private void rightClicked() {
        if (listener != null) listener.onButtonRightClicked();
    }

    private void feedback(View view) {
        if (tactileFeedback) view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void setListener(OnNumberListener listener) {
        this.listener = listener;
    }

    public void setOkButtonVisibility(int visibility) {
        buttonOk.setVisibility(visibility);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * True puts the right button's label and action on the left button and the other way round.
     */
    public void setSwitchButtons(boolean switchButtons) {
        if (this.switchButtons != switchButtons) {
            CharSequence textLeft = buttonLeft.getText();
            buttonLeft.setText(buttonRight.getText());
            buttonRight.setText(textLeft);
            this.switchButtons = switchButtons;
        }
    }

    public String getPassword() {
        return password.toString();
    }

    /**
     * Replaces the password typed so far, without telling the listener. Null clears it.
     */
    public void setPassword(String password) {
        this.password = new StringBuilder(password == null ? "" : password);
    }

    public void clearPassword() {
        password.setLength(0);
    }

    /**
     * Removes the last digit typed, if any, and returns what is left.
     */
    public String clearLastCharacter() {
        if (password.length() > 0) password.deleteCharAt(password.length() - 1);
        return getPassword();
    }
}
