package com.dalrirex.login;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parent of the login library's screens (LoginEmailActivity, RegisterActivity, ChangePassActivity
 * and ChangeAddressActivity): the checks and helpers they share.
 */
public class ParentClass extends AppCompatActivity {

    private static final int DURATION_ANIMATION = 300;

    /**
     * Whitespace-only text counts as empty.
     */
    public boolean isStringNullOrEmpty(String string) {
        return (string == null || "".equals(string.trim()));
    }

    /**
     * Same pattern as AccountView.isValidEmail. A null email is not valid.
     */
    public boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Hides the keyboard of the focused view; with nothing focused the keyboard is left as is.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Slides the layout in from the right edge to its place.
     *
     * @param layout - layout to animate, nothing happens when null
     */
    public void animateLayoutRightToLeft(LinearLayout layout) {
        if (layout == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION_ANIMATION);
        animation.setInterpolator(new DecelerateInterpolator());
        layout.startAnimation(animation);
    }
}
