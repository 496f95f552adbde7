/*
 * Serves as the common base screen for the app's activities: it inflates a shared page frame,
 * opens a Realm instance and loads the logged-in user from it. For premium users it wires a
 * LockApp that asks for a password when the app comes back after a set number of minutes away. A
 * local broadcast receiver, registered only between onStart and onStop, turns reminder
 * notifications into a new ReminderActivity task. Billing starts only when
 * initializeBillingProcessor is called; MainActivity then checks the active subscription with the
 * server through DownloadManager, and a cancelled one downgrades the user, with the outcome
 * returning through onTypeUserUpdated. The remaining methods are shared helpers for snackbars,
 * loading overlays, text formatting and hashing.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.lockapporactivity.LockApp;
import com.dalrirex.lockapporactivity.interfaces.OnAppReopenedListener;
import com.dalrirex.lockapporactivity.interfaces.OnPasswordEnteredListener;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;
import com.dalrirex.virtualdiary.enums.TypeUser;
import com.dalrirex.virtualdiary.interfaces.OnButtonSnackBarClick;
import com.dalrirex.virtualdiary.interfaces.OnCheckPremiumUserListener;
import com.dalrirex.virtualdiary.interfaces.OnUpdateTypeUserListener;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import io.realm.Realm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Implements OnUpdateTypeUserListener so that it can pass itself to DownloadManager.updateTypeUser
 * and receive the outcome of a user-type change in onTypeUserUpdated.
 */
public class ParentActivity extends AppCompatActivity implements OnUpdateTypeUserListener {
    private final String TAG = "ParentActivity";
    /**
     * Created in onCreate with this activity; it carries every server call made here, including
     * the premium check and the user-type update.
     */
    protected DownloadManager downloadManager;
    /**
     * Root container of content_page. It is the view LockApp draws over and the anchor of every
     * snackbar shown by this class.
     */
    protected FrameLayout contentAllPages;
    /**
     * Default Realm instance opened in onCreate; getUserLogged and onTypeUserUpdated both depend
     * on it being open.
     */
    protected Realm realm;

    //Códigos de respuesta
    private final int REQUEST_PERMISSIONS = 123;

    /**
     * Registered in onStart and unregistered in onStop, so reminders reach this screen only while
     * it is visible.
     */
    protected BroadcastReceiver mReminderBroadcastReceiver;

    protected LockApp lockApp;

    protected Menu mMenu;

    protected static final String PREMIUM_USER_MONTHLY = "com.dalrirex.virtualdiary.premium_user_monthly";
    protected static final String PREMIUM_USER_YEARLY = "com.dalrirex.virtualdiary.premium_user_yearly";
    /**
     * Filled in onCreate with the monthly and yearly subscription ids, monthly first.
     */
    protected ArrayList<String> arrayIdSubscriptions = new ArrayList<>();
    /**
     * Null until initializeBillingProcessor is called; onDestroy releases it only when it was
     * created.
     */
    protected BillingProcessor bp;
    /**
     * Becomes true in onBillingInitialized and is never reset here.
     */
    protected boolean readyToPurchase = false;

    public boolean isInMainActivity = false;
    /**
     * Detached copy of the stored user read in onCreate. It stays null when no valid user id is
     * stored, and every premium branch checks for that null.
     */
    private ObjectUser userLogged;

    /**
     * Passed to BillingProcessor as the Play licence key in initializeBillingProcessor.
     */
    protected final static String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_page);

        // Subscription ids are added on each onCreate; a recreated activity gets a new instance,
        // so the list holds two entries.
        arrayIdSubscriptions.add(ParentActivity.PREMIUM_USER_MONTHLY);
        arrayIdSubscriptions.add(ParentActivity.PREMIUM_USER_YEARLY);

        contentAllPages = (FrameLayout) findViewById(R.id.content_all_pages);

        downloadManager = new DownloadManager(ParentActivity.this);

        // Must come before getUserLogged, which queries this instance.
        realm = Realm.getDefaultInstance();

        mReminderBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "Recibido en Parent Activity");
                // checking for type intent filter
                if (intent.getAction().equals("reminder_notification")) {
                    /*Obtenemos el Primary ID de la alarma de la notificacion*/
                    int idAlarmReceived = intent.getIntExtra("id_alarm_notification", -1);

                    Intent i = new Intent(ParentActivity.this.getApplicationContext(), ReminderActivity.class);
                    // CLEAR_TASK together with NEW_TASK clears the current task, so
                    // ReminderActivity becomes the root of a fresh task and back does not return
                    // to this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("id_alarm_notification", idAlarmReceived);
                    ParentActivity.this.startActivity(i);
                }
            }
        };


        userLogged = getUserLogged();

        // Created for every screen, but listeners are attached only for premium users, so the lock
        // is never asked for otherwise.
        lockApp = new LockApp(this, contentAllPages, ContextCompat.getColor(this, R.color.colorPrimary));
        lockApp.setLockApp(lockApp);

        // onStart attaches the same listeners again right after this call, so a premium user's
        // lock is active from the first start.
        if (userLogged != null && userLogged.isPremium()) initializeLockApp();
    }

    public void initializeBillingProcessor() {
        // The handler runs on billing callbacks; only onBillingInitialized and onBillingError
        // change state or the UI.
        bp = new BillingProcessor(ParentActivity.this, LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.e(TAG, "OnProductPurchased in parentactivity");
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.e(TAG, "Ha ocurrido un error al realizar el pago: " + errorCode);
                // Shows a red snackbar over the page frame for any billing error code.
                setTextError(contentAllPages, getString(R.string.error_payment));
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;

                // Refreshes the owned-purchases cache from Google before any subscription lookup.
                bp.loadOwnedPurchasesFromGoogle();

                // The server check runs only in MainActivity and only for users already stored as
                // premium, so a free user is never checked.
                if (ParentActivity.this instanceof MainActivity && userLogged != null && userLogged.isPremium()) checkIfUserIsPremium();
            }
        });
    }

    /**
     * Picks the user's subscription from the billing cache and asks the server whether it is still
     * active. When the server answers 1, the user is downgraded to TypeUser.USER; that update
     * reports back to onTypeUserUpdated, which saves the new type locally.
     */
    private void checkIfUserIsPremium()
    {
        bp.loadOwnedPurchasesFromGoogle();

        TransactionDetails transactionDetails1 = bp.getSubscriptionTransactionDetails(PREMIUM_USER_MONTHLY);
        TransactionDetails transactionDetails2 = bp.getSubscriptionTransactionDetails(PREMIUM_USER_YEARLY);

        TransactionDetails transactionDetails = null;

        // When both subscriptions have details, the monthly one wins; the yearly one is used only
        // when no monthly details exist.
        if (transactionDetails1 != null) transactionDetails = transactionDetails1;
        else if (transactionDetails2 != null)  transactionDetails = transactionDetails2;

        if (transactionDetails != null) {
            boolean autoRenewing = transactionDetails.purchaseInfo.purchaseData.autoRenewing;
            String packageName = transactionDetails.purchaseInfo.purchaseData.packageName;
            String subscriptionId = transactionDetails.purchaseInfo.purchaseData.productId;
            String tokenPurchase = transactionDetails.purchaseInfo.purchaseData.purchaseToken;

            // Sends the user id with the package name, product id and purchase token from the
            // chosen purchase so the server can verify that exact subscription.
            downloadManager.checkPremiumUser(userLogged.getIduser(), packageName, subscriptionId, tokenPurchase, new OnCheckPremiumUserListener() {
                @Override
                public void onCheckedPremiumUser(Integer result) {
                    // Any result other than 1, including null, leaves the user as premium.
                    if (result != null && result == 1) {
                        Log.e(TAG, "La suscripción se ha cancelado");
                        downloadManager.updateTypeUser(userLogged.getIduser(), TypeUser.USER.value(), ParentActivity.this);
                    }
                }
            });
        }
        else
        {
            Log.e(TAG, "Transaction details null");
        }
    }

    private void initializeLockApp() {
        // On a correct password the action bar, hidden while the lock was asked for, is shown
        // again; a wrong password leaves it hidden.
        lockApp.setOnPasswordEnteredListener(new OnPasswordEnteredListener() {
            @Override
            public void onPasswordEntered(Boolean isCorrectPassword) {
                if (isCorrectPassword) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().show();
                    }
                }
            }
        });

        lockApp.setOnAppReopenedListener(new OnAppReopenedListener() {
            @Override
            public void onAppReopened(Activity activity) {
                //Si tiene puesto el bloque count down
                String timeToLock = LockApp.getTimeToLockApp();
                // Reads the time the app was left and the number of minutes allowed before
                // locking, stored as text.
                Date dateSaved = lockApp.getTimeOfExitApp();

                // When either value is missing the time check is skipped and only the lock's own
                // state decides below.
                if (dateSaved != null && timeToLock != null) {
                    int timeToLockInt = Integer.parseInt(timeToLock);
                    DateTime dateTimeSaved = new DateTime(dateSaved);

                    // An exit time later than now, such as after a clock change, locks at once
                    // instead of counting minutes.
                    if (dateTimeSaved.isBefore(new DateTime())) {
                        //Si han pasado menos de X minutos desde que se fue la app, no se bloquea
                        int minutes = Minutes.minutesBetween(dateTimeSaved, new DateTime()).getMinutes();

                        // Example with timeToLock "5": leaving 3 minutes ago gives 3, which is
                        // below 5, so the app stays open; leaving 7 minutes ago gives 7, so it
                        // locks.
                        if (minutes >= timeToLockInt) {
                            lockApp.lockApp();
                        }
                    } else {
                        lockApp.lockApp();
                    }
                }

                // Hides the action bar and asks for the password only when the lock is on and has
                // not been opened with the password yet.
                if (lockApp.isActivateLockApp() && !lockApp.isAppUnlockWithPassword()) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }

                    lockApp.requiredPassword();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // LockApp decides whether back may act; when it returns false the press is consumed and
        // the screen stays.
        if (lockApp.onBackOrHomePressed(this)) super.onBackPressed();
    }

    @Override
    protected void onStart() {
        // LockApp keeps its view, screen and listeners in static fields, taken by the last screen created:
        // take them back, so that the lock asked for when the app comes back shows on this screen
        new LockApp(this, contentAllPages, ContextCompat.getColor(this, R.color.colorPrimary)).setLockApp(lockApp);
        // Reattaches the password and reopen listeners to the lock state taken back above, so they
        // refer to this screen.
        if (userLogged != null && userLogged.isPremium()) initializeLockApp();
        super.onStart();
        // Pairs with the unregister in onStop; moving either call would leave the receiver
        // registered while hidden or missing while visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReminderBroadcastReceiver,
                new IntentFilter("reminder_notification"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReminderBroadcastReceiver);
        super.onStop();
    }

    /**
     * Opens a dialog offering the premium upgrade; confirming starts UpgradeAccountActivity on tab
     * index 1.
     */
    public void showDialogUpdateToPremium(final Activity activity) {
        ShowDialog dialog = new ShowDialog(this, getFragmentManager(), getString(R.string.title_update_premium),
                getString(R.string.desc_update_premium), R.color.colorAccent);

        dialog.setTextOk(getString(R.string.update_account));

        dialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
            @Override
            public void onDialogOkListener() {
                Intent intentUpgrade = new Intent(activity, UpgradeAccountActivity.class);
                intentUpgrade.putExtra("current_tab", 1);
                startActivity(intentUpgrade);
            }
        });

        dialog.showDialog();
    }

    /**
     * Permite poner una vista en caso de que no haya datos
     *
     * @param dataLayout
     * @return
     */
    public View addViewNoData(ViewGroup dataLayout, @NonNull String text, @Nullable String iconMaterial) {
        View contentLayout;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = inflater.inflate(R.layout.view_no_data, null, false);
        // Makes the container visible even when it was hidden, and puts the placeholder at index 0
        // so it comes before any existing children.
        dataLayout.setVisibility(View.VISIBLE);
        dataLayout.addView(contentLayout, 0);

        LinearLayout layout = (LinearLayout) contentLayout.findViewById(R.id.contentNoData);
        RobotoTextView textNoData = (RobotoTextView) contentLayout.findViewById(R.id.textNoData);
        MaterialIconsTextView iconNoData = (MaterialIconsTextView) contentLayout.findViewById(R.id.iconNoData);

        textNoData.setText(text);

        // An icon that isStringNullOrEmpty treats as empty hides the icon view rather than showing
        // blank text.
        if (!isStringNullOrEmpty(iconMaterial)) {
            iconNoData.setText(iconMaterial);
        } else {
            iconNoData.setVisibility(View.GONE);
        }

        return contentLayout;
    }

    /**
     * Disables every descendant of clickView and, when asked, shows its loading overlay. With
     * showProgressView true the view must contain contentLoading, progress_view and loading_text,
     * since they are looked up and used without null checks.
     */
    public void disableClicks(ViewGroup clickView, @Nullable String text, boolean showProgressView) {
        enableDisableViewGroup(clickView, false);

        RelativeLayout contentLoading = null;
        CircularProgressView circularProgressView = null;
        RobotoTextView loadingText = null;

        if (showProgressView) {

            if (contentLoading == null)
                contentLoading = (RelativeLayout) clickView.findViewById(R.id.contentLoading);

            if (circularProgressView == null)
                circularProgressView = (CircularProgressView) clickView.findViewById(R.id.progress_view);

            if (loadingText == null)
                loadingText = (RobotoTextView) clickView.findViewById(R.id.loading_text);

            //Title
            loadingText.setText(text == null ? getString(R.string.loading) : text);

            contentLoading.setVisibility(View.VISIBLE);
            circularProgressView.startAnimation();
        }
    }

    /**
     * Counterpart of disableClicks: re-enables every descendant and, when asked, hides the
     * contentLoading overlay and stops its animation. The spinner itself is left visible so that
     * the next disableClicks only needs to show the overlay.
     */
    public void enabledClicks(ViewGroup clickView, boolean hideContentLoading) {
        enableDisableViewGroup(clickView, true);

        RelativeLayout contentLoading = null;
        CircularProgressView circularProgressView = null;

        if (hideContentLoading) {
            if (contentLoading == null)
                contentLoading = (RelativeLayout) clickView.findViewById(R.id.contentLoading);

            if (circularProgressView == null)
                circularProgressView = (CircularProgressView) clickView.findViewById(R.id.progress_view);

            circularProgressView.setVisibility(View.VISIBLE);
            contentLoading.setVisibility(View.GONE);
            circularProgressView.stopAnimation();
        }
    }

    public void setTextError(ViewGroup layout, String textError) {
        // The red background and 14 sp text set below mark errors; setTextSuccess differs only in
        // its background colour.
        Snackbar snackbar = Snackbar.make(layout, textError, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.material_red_700));

        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextSize(14);

        snackbar.show();
    }

    /**
     * Builds a readable device name. Example: manufacturer "Google" with model "Pixel 3" gives
     * "Google Pixel 3", while a model "Google Pixel" already starting with the manufacturer gives
     * just "Google Pixel". startsWith is case-sensitive, so a lowercase manufacturer is always
     * prepended.
     */
    public String getModelOfDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getUUIDOfDevice() {
        // Returns the Settings.Secure ANDROID_ID value for this device.
        String idDevice = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return idDevice;
    }

    /**
     * Pone en mayúscula la primera letra de cada palabra
     */
    private String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Only the first letter after a whitespace is raised, so leading digits do not consume
            // the capital: "4g phone" becomes "4G Phone". Letters after the first keep their case.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
        }
        return phrase.toString();
    }

    public void setTextSuccess(ViewGroup layout, String textSuccess) {
        Snackbar snackbar = Snackbar.make(layout, textSuccess, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_success));

        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextSize(14);

        snackbar.show();
    }

    public void setTextErrorWithButton(ViewGroup layout, String textError, final String textButton, final OnButtonSnackBarClick listener) {
        // LENGTH_INDEFINITE keeps the message up until the action is pressed or the snackbar is
        // dismissed, and pressing the action also dismisses it.
        final Snackbar snackbar = Snackbar.make(layout, textError, Snackbar.LENGTH_INDEFINITE);

        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));

        snackbar.setAction(textButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick();
            }
        });

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.material_red_700));

        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextSize(14);

        snackbar.show();
    }

    /**
     * Builds a DecimalFormat pattern with the given number of decimal places. Example: decimals 2
     * gives "0.00", so 3.14159 formats as "3.14". The separator follows the default locale, and
     * DecimalFormat rounds half-even by default.
     */
    public String formatNumber(int decimals, double numberToFormat) {
        StringBuilder sb = new StringBuilder(decimals + 2);
        sb.append("0.");
        for (int i = 0; i < decimals; i++) sb.append("0");
        return new DecimalFormat(sb.toString()).format(numberToFormat);
    }


    public void hideKeyboard() {
        View view = ParentActivity.this.getCurrentFocus();
        // Does nothing when no view has focus, since the keyboard is closed through the focused
        // view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the action bar home button
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        // Returns true for every item, so a subclass that needs other items must handle them
        // before calling this method.
        return true;
    }

    public ObjectUser getUserLogged() {
        // Reads the first stored ObjectUser. An id that is null, empty or the literal text "null"
        // counts as no logged-in user.
        ObjectUser userLogged = realm.where(ObjectUser.class).findFirst();

        if (userLogged != null && userLogged.getIduser() != null && !userLogged.getIduser().equals("") && !userLogged.getIduser().equals("null")) {
            // Returns a detached copy, so the caller can read and change it outside a Realm
            // transaction; changes are stored only through insertOrUpdate, as in
            // onTypeUserUpdated.
            return realm.copyFromRealm(userLogged);
        } else {
            return null;
        }
    }

    public boolean isValidEmail(String email) {
        // Requires a local part of letters, digits, underscore, hyphen or plus, optionally in
        // dot-separated groups, then one '@', and a domain whose last label has at least two
        // letters.
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    public boolean isStringNullOrEmpty(String s) {
        // Treats null, blank text and the word "null" after trimming as empty.
        return s == null || "".equals(s.trim()) || " ".equals(s.trim()) || "null".equals(s.trim());
    }

    /**
     * Recurses through all nested groups, but leaves the enabled state of viewGroup itself
     * unchanged.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Genera un numero aleatorio entre dos numeros enviados
     *
     * @param min
     * @param max
     * @return
     */
    public int randomInt(int min, int max) {
        // Usually this can be a field rather than a method variable
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Hashes the string's bytes in the platform default charset with the named algorithm and
     * returns lowercase hex. An algorithm the platform lacks is rethrown as a RuntimeException.
     */
    private String getCifrado(String s, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] array = md.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < array.length; ++i) {
                // Setting bit 0x100 always gives three hex digits, and substring(1, 3) keeps the
                // last two, which preserves leading zeros: byte 0x0A becomes "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public String getMD5(String s) {
        return getCifrado(s, "MD5");
    }

    public String getSHA1(String s) {
        return getCifrado(s, "SHA1");
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // From API 24 the two-argument form is used; FROM_HTML_MODE_LEGACY keeps the same parsing
        // as the single-argument form used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            // Releases the billing connection only if initializeBillingProcessor created it.
            bp.release();
        }

        super.onDestroy();
    }

    @Override
    public void onTypeUserUpdated(Boolean result, final int type) {
        // A null or false result keeps an indefinite snackbar whose retry button repeats the same
        // update with this listener, so the retry's outcome also returns here.
        if(result == null || !result)
        {
            setTextErrorWithButton(contentAllPages, getString(R.string.error_update_user), getString(R.string.try_again), new OnButtonSnackBarClick() {
                @Override
                public void onButtonClick() {
                    downloadManager.updateTypeUser(userLogged.getIduser(), type, ParentActivity.this);
                }
            });
        }
        else
        {
            if(result != null && result)
            {
                // Writes the new type into the detached userLogged copy and saves it with
                // insertOrUpdate inside a transaction, so the in-memory user and the stored row
                // stay in step.
                realm.beginTransaction();
                userLogged.setTypeUser(type);
                realm.insertOrUpdate(userLogged);
                realm.commitTransaction();
            }
        }
    }
}
