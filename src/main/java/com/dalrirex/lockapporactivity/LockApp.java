/*
 * Overlays a PIN pad on a host ViewGroup, either to set a new four-digit password (typed twice and
 * compared) or to check a typed one against the stored value, and keeps lock flags in a private
 * SharedPreferences file. Callers construct it with a context, container and header color, then
 * call createOrChangeNewPass or requiredPassword; both set the mode, mark the locker active and
 * run showView, which inflates the layout, builds four dots and a PasswordView, and attaches them.
 * Each key press reaches MyOnNumberListener, which redraws the dots and, at four digits, advances
 * the create flow or runs the compare. Success writes flags such as is_unlock, removes the overlay
 * through exitToTheLocker and notifies any registered listener. The context, container, color and
 * three of the listeners are static, so each constructor call or setter replaces them for every
 * instance.
 */
package com.dalrirex.lockapporactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.lockapporactivity.enums.ModeLocker;
import com.dalrirex.lockapporactivity.interfaces.OnActivityConfiguredClosedListener;
import com.dalrirex.lockapporactivity.interfaces.OnAppReopenedListener;
import com.dalrirex.lockapporactivity.interfaces.OnDisabledLockAppListener;
import com.dalrirex.lockapporactivity.interfaces.OnPasswordConfiguredListener;
import com.dalrirex.lockapporactivity.interfaces.OnPasswordEnteredListener;
import com.dalrirex.lockapporactivity.util.PasswordView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * @Class: {@link LockApp} <br>
 * Descripción: 	Controller Lock. <br>
 */
public class LockApp extends AppCompatActivity implements View.OnKeyListener {

	/**************************************************************************************************************
	 * Inner Classes
	 **************************************************************************************************************/

	private enum ViewState{
		/**
		 * showView reads this to decide whether an earlier root view must be removed first; in
		 * this class only HIDDEN (from the constructor) and SHOWING (after a view is added) are
		 * ever assigned.
		 */
		SHOWING, SHOWN, HIDING, HIDDEN;
	}

	/**
	 * Left button meaning in CREATE mode: CANCEL on the first entry closes the overlay without
	 * saving, BACK on the confirmation step returns to the first entry.
	 */
	private enum LeftButtonAction {
		BACK,
		CANCEL
	}

	/**
	 * CONTINUE means the next four digits complete the first entry and move to confirmation;
	 * CONFIRM means they are checked against that first entry.
	 */
	private enum RightButtonAction {
		CONFIRM,
		CONTINUE
	}

	/**************************************************************************************************************
	 * Class properties
	 **************************************************************************************************************/
	private static final int MAX_PASSWORD_LENGTH = 4;
	private static final String TAG = "LockApp";

	private ViewState mViewState;
	/**
	 * Rebuilt in beforeInflate on each showView, so a compare uses the password stored at the
	 * moment the overlay was shown.
	 */
	private LockPreferences options;
	private ViewGroup.LayoutParams mLayoutParams;
	private View mRootView;
	/**
	 * Shared by all instances; the static preference helpers below dereference it, so a LockApp
	 * must have been constructed before they are called.
	 */
	private static Context context;
	private ViewGroup contentDots;
	private PasswordView mLockPasswordView;
	private ViewGroup mLockView;
    private RobotoTextView mViewTitle;
	/**
	 * Container the overlay is added to and removed from; the latest constructor call decides
	 * which container every instance uses.
	 */
	private static ViewGroup contentView;
	private static int colorBackground;
	/**
	 * First entry in the create flow, held until the confirmation step; setupFirst resets it to
	 * null.
	 */
	private String mNewPassword;
	private ModeLocker mode;
	private PasswordView.OnNumberListener mPasswordListener;
	private RightButtonAction mRightButtonAction;
	private LeftButtonAction mLeftButtonAction;
	private boolean isActivateLocker = false;
	private RelativeLayout contentHead;
	private RelativeLayout mContainer;
	/**
	 * Shared handle written by setLockApp and returned by getLockApp, independent of which
	 * instance made the call.
	 */
	private static LockApp lockApp;
	private static OnActivityConfiguredClosedListener onActivityConfiguredClosedListener;
	private OnPasswordConfiguredListener onPasswordConfiguredListener;
	private static OnAppReopenedListener onAppReopenedListener;
	private static OnDisabledLockAppListener onDisabledLockAppListener;
	private OnPasswordEnteredListener onPasswordEnteredListener;
	/**
	 * One image per digit slot, rebuilt in showPasswordView; image i is drawn green when the
	 * entered text is longer than i characters.
	 */
	private ArrayList<ImageView> arrayImageViewDots = new ArrayList<>();

	/**
	 * Constructor:
	 */
	public LockApp(Context context, ViewGroup contentView, int colorBackground){
		// Starting HIDDEN lets the first showView skip removing a root view that does not exist
		// yet.
		mViewState = ViewState.HIDDEN;
		LockApp.context = context;
		LockApp.contentView = contentView;
		LockApp.colorBackground = colorBackground;
	}

    public void setLockApp(LockApp lockApp) {
        this.lockApp = lockApp;
    }

    public boolean isAppUnlockWithPassword() {
        return context
                .getSharedPreferences("com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE)
                .getBoolean("is_unlock", false);
    }

	public boolean isActivateLockApp() {
		return context
				.getSharedPreferences("com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE)
                .getBoolean("is_required_pass", false);
	}

    /**
     * Clears the password requirement and marks the app unlocked in one commit; the result is true
     * regardless of the commit outcome.
     */
    public boolean disableLockApp () {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("is_required_pass", false);
        editor.putBoolean("is_unlock", true);
        editor.commit();
        return true;
    }

	/**
	 * Stored as a string; doConfirmPassword resets it to "0" whenever a new password is saved.
	 */
	public static void saveTimeToLockApp (String time) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("time_to_lock_app", time);
		editor.commit();
	}

    /**
     * Returns null when no value has ever been saved.
     */
    public static String getTimeToLockApp () {
        return context.getSharedPreferences("com.dalrirex.virtualdiary.prefs",
                Context.MODE_PRIVATE).getString("time_to_lock_app", null);
    }

	/**
	 * Stores the current epoch milliseconds under date_of_exit, which getTimeOfExitApp turns back
	 * into a Date.
	 */
	public static void saveDateNowOfExitApp () {
		Date date = new Date(System.currentTimeMillis());
        Log.e(TAG,"Fecha saved: " + date.toString());
		long millis = date.getTime();
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong("date_of_exit", millis);
		editor.commit();
	}

	/**
	 * Takes its own context, so it works even before any LockApp has been constructed.
	 */
	public static void saveAppKilled (Context context, boolean isKilled) {
        Log.e(TAG, "Save Is Killed: " + isKilled);
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("app_killed", isKilled);
		editor.commit();
	}

	/**
	 * While the locker is active the device is sent to the launcher through a HOME intent in a new
	 * task and false is returned; otherwise true tells the caller to handle the key normally.
	 */
	public boolean onBackOrHomePressed (Activity activity) {
		if (!canOnBackPressed ()) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(startMain);
			return false;
		}
		return true;
	}

	public static boolean isAppKilled (Context context) {
		return context.getSharedPreferences("com.dalrirex.virtualdiary.prefs",
				Context.MODE_PRIVATE).getBoolean("app_killed", false);
	}

	public Date getTimeOfExitApp () {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
		// -1 marks a value that was never saved; only a positive stored value produces a Date, so
		// a missing key or 0 yields null.
		Long timeInMillis = sharedPref.getLong("date_of_exit", -1);
		Date date = null;
		if (timeInMillis > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(sharedPref.getLong("date_of_exit", 0));
			date = calendar.getTime();
		}
		return date;
	}

    public static LockApp getLockApp(){
        return lockApp;
    }

    /**
     * The new instance uses the static context and color but its constructor also replaces the
     * shared container with the argument, which every existing instance then uses too.
     */
    public LockApp changePass(ViewGroup contentView) {
        LockApp lockApp = new LockApp(context, contentView, colorBackground);
        lockApp.createOrChangeNewPass();
        return lockApp;
    }
	
	/**
	 * CREATE mode starts on the first of the two entries; isActivateLocker blocks back navigation
	 * until the overlay closes.
	 */
	public void createOrChangeNewPass () {
		mode = ModeLocker.CREATE;
		isActivateLocker = true;
		showView();
	}

	public void requiredPassword () {
		mode = ModeLocker.COMPARE;
		isActivateLocker = true;
		showView();	
	}

	/**
	 * A null activity does nothing; otherwise the password configuration screen is started from
	 * the shared context.
	 */
	public void configurateActuallyPassword (Activity activity) {
		if(activity != null){
			Intent intent = new Intent(context, ConfiguratePasswordActivity.class);
			activity.startActivity(intent);
		}
	}

	public boolean canOnBackPressed () {
		return !isActivateLocker;
	}

	/**
	 * A null argument is ignored, so an earlier listener stays registered; the other setters below
	 * follow the same rule.
	 */
	public void setOnPasswordEnteredListener (OnPasswordEnteredListener onPasswordEnteredListener) {
		if (onPasswordEnteredListener != null) {
			this.onPasswordEnteredListener = onPasswordEnteredListener;
		}
	}

	public void setOnPasswordConfiguredListener(OnPasswordConfiguredListener onPasswordConfiguredListener) {
		if (onPasswordConfiguredListener != null) {
			this.onPasswordConfiguredListener = onPasswordConfiguredListener;
		}
	}

    /**
     * This listener and the next two are stored in static fields, so registering on any instance
     * replaces the one the static notify methods call.
     */
    public void setOnDisabledLockAppListener(OnDisabledLockAppListener onDisabledLockAppListener) {
        if (onDisabledLockAppListener != null) {
            this.onDisabledLockAppListener = onDisabledLockAppListener;
        }
    }

	public void setOnActivityConfiguredClosedListener (OnActivityConfiguredClosedListener onActivityConfiguredClosedListener) {
		if (onActivityConfiguredClosedListener != null) {
			this.onActivityConfiguredClosedListener = onActivityConfiguredClosedListener;
		}
	}

	public void setOnAppReopenedListener (OnAppReopenedListener onAppReopenedListener) {
		if (onAppReopenedListener != null) {
			this.onAppReopenedListener = onAppReopenedListener;
		}
	}

	/**
	 * No-op when no listener has been registered.
	 */
	public static void notifyToDisableLockAppListener () {
        if (onDisabledLockAppListener != null) {
            onDisabledLockAppListener.onLockAppDisabled();
        }
    }

	public static void notifyToActivityConfigurateClosed () {
		if (onActivityConfiguredClosedListener != null) {
			onActivityConfiguredClosedListener.onActivityClosed();
		}
	}

	public static void notifyToAppReopened (Activity activity) {
		if (onAppReopenedListener != null) {
			onAppReopenedListener.onAppReopened(activity);
		}
	}

	/**
	 * Removing the previous root first means calling this again replaces the overlay instead of
	 * stacking a second one.
	 */
	private void showView() {
		if (mViewState != ViewState.HIDDEN)
			contentView.removeView(mRootView);

		if (!beforeInflate()) {
			return;
		}
		mRootView = inflateRootView();

		contentView.addView(mRootView, mLayoutParams);

		// Must follow inflateRootView, since afterInflate uses the title, header and pad
		// containers found there.
		afterInflate();
		mViewState = ViewState.SHOWING;
	}

	private boolean beforeInflate() {
		// Reloaded here so the compare reads the password committed most recently.
		options = new LockPreferences(context);
		// MATCH_PARENT in both directions makes the overlay cover the whole container.
		mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

		return true;
	}


	private View inflateRootView() {

		//Inflar la vista de la Activity principal del layoutLock
		LayoutInflater li = LayoutInflater.from(context);

		final View root = li.inflate(R.layout.lock_view, null);
		mContainer = (RelativeLayout) root.findViewById(R.id.lock_root_view);
		contentHead = (RelativeLayout) root.findViewById(R.id.contentHead);

		// Focus is required for the root to receive key events, which are routed to onKey.
		root.setOnKeyListener(this);
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);

        mViewTitle = (RobotoTextView) root.findViewById(R.id.titleLock);

		mLockView = (ViewGroup) root.findViewById(R.id.lock_lockview);
		contentDots = (ViewGroup) root.findViewById(R.id.contentDots);
		mPasswordListener = new MyOnNumberListener();

		return root;

	}

	private void afterInflate() {

        setBackground ();

		// Runs before setupFirst, which depends on the mLockPasswordView created here.
		showPasswordView();

		// mode is set by createOrChangeNewPass or requiredPassword before showView; it must not be
		// null here.
		if (mode.equals(ModeLocker.COMPARE)) {
			mViewTitle.setText(context.getString(R.string.password_head));
		} else if (mode.equals(ModeLocker.CREATE)) {
			setupFirst();
		}
	}

	private boolean showPasswordView() {
		// Empties both containers so a repeated call does not leave an old pad or extra dots
		// behind.
		mLockView.removeAllViews();
		contentDots.removeAllViews();
		LayoutInflater li = LayoutInflater.from(context);
		View inflatedLayout;
		ImageView image;

		arrayImageViewDots.clear();
		// Four dot layouts are always added, but an image missing from a layout is skipped, so the
		// list can hold fewer than four entries.
		for(int i = 0; i < MAX_PASSWORD_LENGTH; ++i) {
			inflatedLayout = li.inflate(R.layout.dot_password_view, null, false);
			image = (ImageView) inflatedLayout.findViewById(R.id.imageDot);
			if (image != null) {
				arrayImageViewDots.add(image);
			}
			contentDots.addView(inflatedLayout);
		}

		mLockPasswordView = (PasswordView) li.inflate(R.layout.view_lock_number, null);
		mLockView.addView(mLockPasswordView);
		mLockPasswordView.setListener(mPasswordListener);

		// The OK button is shown only outside CREATE mode; the create flow advances on its own
		// once four digits are typed.
		if (!mode.equals(ModeLocker.CREATE)) {
			mLockPasswordView.setOkButtonVisibility(View.VISIBLE);
		}

		mLockPasswordView.setTactileFeedbackEnabled(true);
		mLockPasswordView.setSwitchButtons(options.passwordSwitchButtons);
		mLockPasswordView.setVisibility(View.VISIBLE);
		return true;
	}

	private void setupFirst() {

		mLockPasswordView.clearPassword();
		updatePassword();

        mViewTitle.setText(context.getString(R.string.password_change_head));

		mNewPassword = null;

		mLeftButtonAction = LeftButtonAction.CANCEL;
		mRightButtonAction = RightButtonAction.CONTINUE;
	}

	/**
	 * Keeps the first entry and clears the pad for the confirmation; an empty entry shows a toast
	 * and stays on the first step.
	 */
	private void setupSecond() {
		mNewPassword = mLockPasswordView.getPassword();

		if (mNewPassword.length() == 0) {
			Toast.makeText(context, R.string.password_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		mLockPasswordView.setPassword("");
		updatePassword();

        mViewTitle.setText(R.string.password_change_confirm);

		mLeftButtonAction = LeftButtonAction.BACK;
		mRightButtonAction = RightButtonAction.CONFIRM;
	}

    private void setBackground () {
        contentHead.setBackgroundColor(colorBackground);
    }

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Returning true for the back key consumes it so the host does not act on it; every other
		// key returns false.
		boolean callSuper = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			callSuper = true;
			break;
		}
		return callSuper;
	}

	/**
	 * Clears the active flag so canOnBackPressed returns true again, then detaches the overlay.
	 */
	public void exitToTheLocker () {
		isActivateLocker = false;
		contentView.removeView(mRootView);
	}

	/**
	 * Only is_unlock is cleared; is_required_pass keeps its value, so the password is still
	 * demanded.
	 */
	public void lockApp() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("is_unlock", false);
		editor.commit();
	}

	/**
	 * Unlike lockApp this also clears is_required_pass.
	 */
	public void unlockApp() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("is_unlock", true);
        editor.putBoolean("is_required_pass", false);
		editor.commit();
	}
	
	/**
	 * A mismatch restarts the whole create flow and discards the first entry; e.g. 1234 then 1243
	 * shows a toast and returns to step one. A match writes the password, both flags and a lock
	 * time of "0" in one commit, then toasts, notifies and closes.
	 */
	private void doConfirmPassword() {
		String newValue = mLockPasswordView.getPassword();

		if (!newValue.equals(mNewPassword)) {
			Toast.makeText(context, R.string.password_change_not_match, Toast.LENGTH_SHORT).show();
			setupFirst();
		} else {

			SharedPreferences sharedPref = context.getSharedPreferences(
					"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("passwd", newValue);
            editor.putBoolean("is_required_pass", true);
            editor.putBoolean("is_unlock", true);
            editor.putString("time_to_lock_app", "0");
			editor.commit();

			Toast.makeText(context, R.string.password_change_saved, Toast.LENGTH_SHORT).show();

			if (onPasswordConfiguredListener != null) {
				onPasswordConfiguredListener.onPasswordConfigured();
			}

			exitToTheLocker();
		}
	}

	/**
	 * explizit true clears the pad and toasts on a mismatch, while false leaves the digits in
	 * place; when no password is stored options.password is null and equals returns false.
	 */
	private void doComparePassword(final boolean explizit) {
		String newValue = mLockPasswordView.getPassword();

		if (newValue.equals(options.password))
			exitSuccessCompare();
		else {
			if (explizit) {
				mLockPasswordView.clearPassword();
				updatePassword();
				Toast.makeText(context, R.string.locker_invalid_password,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Cuts the pad text to four characters, e.g. "12345" becomes "1234", before redrawing the
	 * dots.
	 */
	private void updatePassword() {
		String pwd = mLockPasswordView.getPassword();
		if (pwd.length() >= MAX_PASSWORD_LENGTH) {
			pwd = pwd.substring(0, MAX_PASSWORD_LENGTH);
			mLockPasswordView.setPassword(pwd);
		}
		updatePasswordDots(mLockPasswordView.getPassword());
	}

	/**
	 * Greys every dot, then turns the first min(length, dots) green; e.g. "12" with four dots
	 * gives green, green, grey, grey.
	 */
	private void updatePasswordDots(final String newText) {

		clearDots();
		if (newText != null) {
			for (int i = 0; i < newText.length(); i ++) {
				if (i < arrayImageViewDots.size()) {
					ImageView imageView = arrayImageViewDots.get(i);

					if(imageView != null) {
						imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_circle_green));
					}
				}
			}
		}
	}

	private void clearDots() {
		for (ImageView imageView : arrayImageViewDots) {
			if (imageView != null) {
				imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_circle_grey));
			}
		}
	}
	
	/**
	 * The unlock flag is committed and the overlay removed before the listener is told, so it sees
	 * the unlocked state.
	 */
	private void exitSuccessCompare() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.dalrirex.virtualdiary.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("is_unlock", true);
		editor.commit();
		exitToTheLocker();

		if (onPasswordEnteredListener != null) {
			onPasswordEnteredListener.onPasswordEntered(true);
		}
	}

	/**************************************************************************************************************
	 * Inner Listener's class
	 **************************************************************************************************************/

	private class MyOnNumberListener implements PasswordView.OnNumberListener {

		@Override
		public void onStart() {
		}

		/**
		 * s is the whole current entry; text longer than four is trimmed back into the pad. At
		 * exactly four, CREATE with CONTINUE moves to confirmation, CREATE with CONFIRM saves or
		 * restarts, and COMPARE checks it; typing 1, 2, 3, 4 on the first create step moves
		 * straight to confirmation.
		 */
		@Override
		public void onNumberButton(String s) {

			if (s.length() > MAX_PASSWORD_LENGTH) {
				s = s.substring(0, MAX_PASSWORD_LENGTH);
				mLockPasswordView.setPassword(s);
			}
			updatePasswordDots(s);

			if (s.length() == MAX_PASSWORD_LENGTH) {

				if (mode.equals(ModeLocker.CREATE)) {

					if (mRightButtonAction == RightButtonAction.CONTINUE) {
						setupSecond();
					} else {
						doConfirmPassword();
					}

				} else if (mode.equals(ModeLocker.COMPARE)) {

					doComparePassword(true);
				}

			}

		}

		/**
		 * Deletes the last digit; the text that clearLastCharacter returns drives the dot redraw.
		 */
		@Override
		public void onButtonRightClicked() {
			String s = mLockPasswordView.clearLastCharacter();
			updatePasswordDots(s);
		}

		@Override
		public void onButtonRightClickedLong() {
		}

		/**
		 * In CREATE mode BACK restarts the first entry and CANCEL closes without saving; in
		 * COMPARE mode only the dot images are reset to grey.
		 */
		@Override
		public void onButtonLeftClicked() {
			if (mode.equals(ModeLocker.CREATE)) {

				if (mLeftButtonAction == LeftButtonAction.BACK) {
					setupFirst();

				} else {

					exitToTheLocker();
				}

			} else if (mode.equals(ModeLocker.COMPARE)) {
				clearDots();
			}
		}

		@Override
		public void onButtonLeftClickedLong() {
		}

	}

}
