/*
 * Builds a login screen inside a RelativeLayout and connects up to three sign-in paths. Facebook
 * uses LoginManager and then a Graph "me" request. Google starts a sign-in intent whose result the
 * host activity hands back to handleSignInResult. Email login and register each open a separate
 * activity for result. The host turns each path on through its setter, which attaches the click
 * handler and stores the activity it needs, and onClick then dispatches by view id. Each external
 * flow is bracketed by disableClicks before it starts and enabledClicks when its callback returns.
 */
package com.dalrirex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.login.interfaces.OnFacebookLoginListener;
import com.dalrirex.login.interfaces.OnForgotPassListener;
import com.dalrirex.login.interfaces.OnGoogleLoginListener;
import com.dalrirex.login.interfaces.OnLoginInsertListener;
import com.dalrirex.login.interfaces.OnRegisterInsertListener;
import com.dalrirex.login.interfaces.OnTermsConditionsClickListener;
import com.dalrirex.login.objects.CustomEditText;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginView extends RelativeLayout implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag used for the Google sign-in messages.
     */
    private static final String TAG = "LoginView";

    private RelativeLayout contentPageLogin, contentLoading;
    private ImageView logoBusiness;
    private LinearLayout loginButtonFacebook, loginButtonGoogle, contentLogo, contentButtonsEmail;
    private RobotoTextView termsConditions;
    private Activity activity;
    /**
     * Activity that owns the Google API client and receives the sign-in result; set only by
     * setGoogleLogin.
     */
    private FragmentActivity fragmentActivityGoogle;
    private RelativeLayout contentLoginBottom;
    private VideoView videoBackground;
    /**
     * The login, register and forgot-password listeners are static so the static alert methods can
     * reach them without an instance; the last value set wins across every LoginView.
     */
    private static OnLoginInsertListener listenerLogin;
    private static OnRegisterInsertListener listenerRegister;
    private static OnForgotPassListener listenerForgotPass;
    private OnFacebookLoginListener listenerFacebookLogin;
    private OnGoogleLoginListener listenerGoogleLogin;
    private OnTermsConditionsClickListener listenerTermsConditions;
    private Button btnLogin, btnRegister;
    /**
     * Register fields handed to RegisterActivity; filled only by setEmailRegisterLogin with
     * activated set to true.
     */
    private ArrayList<CustomEditText> arrayTextView;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Public so the host's onActivityResult can forward Facebook results to it, which is what runs
     * the callback registered in setFacebookLogin.
     */
    public CallbackManager callbackManagerFacebook;
    /**
     * Filled by setUserDebug and sent to the email login screen only while useDefaultLogin is
     * true.
     */
    private String emailDefault, passDefault;
    private boolean useDefaultLogin = false;
    private CircularProgressView circularProgressView;

    /**
     * Request codes used with startActivityForResult so the host can tell results apart: 120 for
     * email login, 121 for register and 12 for Google sign-in.
     */
    public static final int REQUEST_CODE_EMAIL = 120;
    public static final int REQUEST_CODE_REGISTER = 121;
    public static final int REQUEST_CODE_FINISH_LOGIN = 122;
    public static final int REQUEST_CODE_GOOGLE = 12;
    public static int DEFAULT_LENGTH_PASS = 6;
    /**
     * Static and read once per construction in init, so changing it affects only LoginViews
     * created afterwards.
     */
    public static boolean isShownContents = true;

    /**
     * LoginView creator
     *
     * @param context
     */
    public LoginView(Context context) {
        super(context);
        // Every constructor ends in init, so the child views exist before any setter can run.
        init();
    }

    /**
     * LoginView creator
     *
     * @param context
     * @param attrs
     */
    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * LoginView creator
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Init class main
     */
    protected void init() {
        // The SDK is initialized before the CallbackManager is created and before any LoginManager
        // call in setFacebookLogin.
        FacebookSdk.sdkInitialize(getContext());
        callbackManagerFacebook = CallbackManager.Factory.create();
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout.
        inflate(getContext(), R.layout.login_view, this);
        contentPageLogin = (RelativeLayout) findViewById(R.id.contentPageLogin);
        videoBackground = (VideoView) findViewById(R.id.initVideo);
        logoBusiness = (ImageView) findViewById(R.id.logo);
        termsConditions = (RobotoTextView) findViewById(R.id.termsConditions);
        contentLogo = (LinearLayout) findViewById(R.id.contentLogo);
        contentLoginBottom = (RelativeLayout) findViewById(R.id.contentLoginBottom);
        loginButtonFacebook = (LinearLayout) findViewById(R.id.login_button_facebook);
        loginButtonGoogle = (LinearLayout) findViewById(R.id.login_button_google);
        contentButtonsEmail = (LinearLayout) findViewById(R.id.button_facebook_google);
        btnLogin = (Button) findViewById(R.id.btn_to_login);
        btnRegister = (Button) findViewById(R.id.btn_to_register);

        // When the static flag is false, the logo and bottom buttons start hidden.
        if (!isShownContents) {
            showContents(false);
        }
    }

    /**
     * Show or hide the logo and the bottom login contents
     *
     * @param show
     */
    public void showContents(boolean show) {
        // Only the logo and the bottom area change; the background and the loading overlay are
        // left as they are.
        if (show) {
            contentLoginBottom.setVisibility(VISIBLE);
            contentLogo.setVisibility(VISIBLE);
        } else {
            contentLoginBottom.setVisibility(GONE);
            contentLogo.setVisibility(GONE);
        }
    }

    /**
     * Set background image for apply in background with Resource image
     *
     * @param idBackground - id ressource image
     */
    public void setImageBackground(int idBackground) {
        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentPageLogin.setBackground(ContextCompat.getDrawable(getContext(), idBackground));
        } else {
            contentPageLogin.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), idBackground));
        }
    }

    /**
     * Set background video for apply in background with video uri (local or internet)
     *
     * @param pathVideo    - uri filevideo
     * @param isLoopVideo - is loop the video
     */
    public void setVideoBackground(Uri pathVideo, final boolean isLoopVideo) {
        // A null uri leaves the video view untouched.
        if (pathVideo != null) {
            videoBackground.setVisibility(VISIBLE);
            videoBackground.setMediaController(null);
            videoBackground.setVideoURI(pathVideo);

            videoBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    // The background video is always muted; looping is switched on only when the
                    // caller asks for it.
                    mediaPlayer.setVolume(0, 0);
                    if (isLoopVideo) {
                        mediaPlayer.setLooping(true);
                    }

                    // Playback starts only once the player is prepared, because starting earlier
                    // would have nothing loaded.
                    videoBackground.start();
                }
            });

            // Video View Errors
            videoBackground.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("Video View", "Error " + what);
                    // if an error happens - skip whole video
                    videoBackground.setVisibility(GONE);
                    // Returning true marks the error as handled, so the MediaPlayer does not also
                    // call a completion listener; the hidden view lets the image background show
                    // through.
                    return true;
                }
            });

            videoBackground.requestFocus();
        }
    }

    /**
     * Allow set image thanks to resource. It's going to resize it.
     *
     * @param idLogo - resource logo image
     */
    public void setImageLogoBusiness(int idLogo) {
        // A resource that cannot be decoded returns null, and the logo is then left unchanged.
        Bitmap iconBusiness = BitmapFactory.decodeResource(getResources(), idLogo);
        if (iconBusiness != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // In landscape the width is replaced by half the height. For example, on a 1920x1080
            // display the width becomes 540, so the logo is 270 wide; in portrait at 1080x1920 the
            // logo is 540 wide.
            if (width > height) {
                width = (Double.valueOf(height * 0.5)).intValue();
            }

            final int WIDTH_IMAGE_LOGO = width / 2;
            iconBusiness = resizedBitmap(iconBusiness, WIDTH_IMAGE_LOGO);
            if (iconBusiness != null) {
                logoBusiness.setImageBitmap(iconBusiness);
            }
        }
    }

    /**
     * Allow to set terms and conditions in Html<br>
     * Example: <br>
     * <b>LoginView loginView = (LoginView) findViewById(R.id.loginView);</b><br>
     * loginView.setTermsAndConditions("<font color='#ff0000'>I </font>Accept terms and conditions of service");
     *
     * @param textInHTML - String Html for apply in TextView
     */
    public void setTermsAndConditions(String textInHTML) {
        // A null text leaves the current terms text and click behaviour in place.
        if (textInHTML != null) {
            termsConditions.setText(fromHtml(textInHTML));
            termsConditions.setClickable(true);
            termsConditions.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs setOnTermsConditionsClickListener to have run before the text is
                    // tapped, since the listener is called directly.
                    listenerTermsConditions.onTermsConditionsListener();
                }
            });
        }
    }

    /**
     * Set the default terms and conditions text with the business name
     *
     * @param nameBusinessInHTML
     */
    public void setTermsAndConditionsDefault(String nameBusinessInHTML, String colorDefault) {
        if (nameBusinessInHTML != null) {
            // Wraps the two localized strings in font tags with colorDefault inserted verbatim,
            // for example "#ffffff", and leaves the business name uncoloured between them.
            String text = "<font color='" + colorDefault + "'>" + getContext().getString(R.string.termsAndConditions_0) + "</font> " + nameBusinessInHTML + " <font color='" + colorDefault + "'>" + getContext().getString(R.string.termsAndConditions_1) + "</font>";
            termsConditions.setText(fromHtml(text));
            termsConditions.setClickable(true);
            termsConditions.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listenerTermsConditions.onTermsConditionsListener();
                }
            });
        }
    }

    /**
     * Allow to set email and pass by default. Useful for debugging
     *
     * @param email - User Email
     * @param pass  - User Password
     */
    public void setUserDebug(String email, String pass) {
        // These values are only used as intent extras by loginWithEmail; this method does not log
        // anyone in.
        this.emailDefault = email;
        this.passDefault = pass;
        this.useDefaultLogin = true;
    }

    /**
     * Allow to set terms and conditions listener to TextView
     *
     * @param listener - Listener to catch when user touch in TextView
     */
    public void setOnTermsConditionsClickListener(OnTermsConditionsClickListener listener) {
        listenerTermsConditions = listener;
    }

    /**
     * Allow to set facebook login listener
     *
     * @param listener - Listener to catch the Json facebook login
     */
    public void setOnFacebookLoginListener(OnFacebookLoginListener listener) {
        listenerFacebookLogin = listener;
    }

    /**
     * Allow to set google login listener
     *
     * @param listener - Listener to catch the google account
     */
    public void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        listenerGoogleLogin = listener;
    }

    /**
     * Allow to set email and pass login listener
     *
     * @param listener - Listener to catch the EditText introduced
     */
    public void setOnLoginInsertedListener(OnLoginInsertListener listener) {
        listenerLogin = listener;
    }

    /**
     * Allow to set email and pass Register listener
     *
     * @param listener - Listener to catch the EditText introduced
     */
    public void setOnRegisterInsertedListener(OnRegisterInsertListener listener) {
        listenerRegister = listener;
    }

    /**
     * Allow to set forgot your password listener
     *
     * @param listener - Listener to catch the email introduced in alertDialog
     */
    public void setOnForgotPassListener(OnForgotPassListener listener) {
        listenerForgotPass = listener;
    }

    /**
     * Alert to listener
     *
     * @param email - email introduced by user
     * @param pass  - pass introduced by user
     */
    public static void alertToLoginInsertedListener(String email, String pass) {
        // Requires setOnLoginInsertedListener to have been called, because the static listener is
        // called directly.
        listenerLogin.onLogedListener(email, pass);
    }

    /**
     * Alert to listener
     *
     * @param arrayValues - Array with values of EditText
     */
    public static void alertToRegisterInsertedListener(ArrayList<CustomEditText> arrayValues) {
        // Passes the caller's list straight through to the register listener.
        listenerRegister.onRegisterListener(arrayValues);
    }

    /**
     * Alert to listener forgot pass
     *
     * @param email - email introduced by user in AlertDialog forgot pass
     */
    public static void alertToForgotPassListener(String email) {
        // Requires setOnForgotPassListener to have been called first.
        listenerForgotPass.onEmailIntroducedListener(email);
    }

    /**
     * Allow to set facebookLogin activated or deactivated.
     *
     * @param activated - boolean activated or not the fields
     */
    public void setFacebookLogin(boolean activated, @Nullable Activity activity) {
        // Disabling only hides the button; the stored activity and any callback registered earlier
        // stay in place.
        if (!activated) {
            loginButtonFacebook.setVisibility(GONE);
        } else {
            // The activity field is shared with the email path, so whichever of setFacebookLogin
            // or setEmailRegisterLogin runs last decides which activity both use.
            this.activity = activity;
            loginButtonFacebook.setOnClickListener(this);
            // Facebook login callback
            LoginManager.getInstance().registerCallback(callbackManagerFacebook,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // A successful login only yields a token, so a Graph "me" request
                            // fetches the profile JSON. The screen stays disabled until that
                            // request completes.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            enabledClicks(contentPageLogin, true);
                                            // The listener receives the raw Graph JSON with the
                                            // fields requested below.
                                            listenerFacebookLogin.onLoginListener(object);
                                            // Logs out right after handing over the data, so this
                                            // view keeps no Facebook session.
                                            LoginManager.getInstance().logOut();
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,first_name,last_name,email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            Log.e("Facebook Cancel", "Cancel");
                            // Cancel and error re-enable the screen; only the error case also
                            // shows the network-error snackbar.
                            enabledClicks(contentPageLogin, true);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e("Facebook Error", "" + error);
                            enabledClicks(contentPageLogin, true);
                            setTextError(contentPageLogin, getContext().getString(R.string.error_network));
                        }
                    });
        }

    }

    /**
     * Login action
     */
    private void loginWithFacebook() {
        // Disables the page and shows the loading overlay first; one of the Facebook callbacks
        // re-enables it.
        disableClicks(contentPageLogin, getContext().getString(R.string.loading), true);
        ArrayList<String> permisos = new ArrayList<>();
        permisos.add("email");
        // Asks only for the email read permission, using the activity stored by setFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(activity, permisos);
    }

    /**
     * Allow to set GoogleLogin activated or deactivated.
     *
     * @param activated - boolean activated or not the fields
     */
    public void setGoogleLogin(boolean activated, FragmentActivity fragmentActivity) {
        if (!activated) {
            loginButtonGoogle.setVisibility(GONE);
        } else {
            loginButtonGoogle.setOnClickListener(this);
            fragmentActivityGoogle = fragmentActivity;
            // Sign-in options request the email address in addition to the default profile.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // enableAutoManage ties the client's connection to the given activity's lifecycle and
            // sends connection failures to onConnectionFailed in this class.
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .enableAutoManage(fragmentActivity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    /**
     * Google login
     */
    private void loginWithGoogle() {
        disableClicks(contentPageLogin, getContext().getString(R.string.loading), true);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back to the given activity's onActivityResult with code 12; the host
        // must pass it to handleSignInResult, which also re-enables the page.
        fragmentActivityGoogle.startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE);
    }

    public void handleSignInResult(GoogleSignInResult result) {
        // Re-enables the page before looking at the outcome, so both success and failure leave the
        // screen usable.
        enabledClicks(contentPageLogin, true);
        if (result.isSuccess()) {
            // Signed in successfully, pass the account to the listener
            GoogleSignInAccount acct = result.getSignInAccount();
            listenerGoogleLogin.onLoginListener(acct);
            // Signs out right after passing the account on, so the next Google tap starts a new
            // sign-in.
            logOutGoogle();
        } else {
            // Sign in failed, show error
            setTextError(contentPageLogin, getContext().getString(R.string.error_login));
            Log.e(TAG, "Error Google: " + result.getStatus());
        }
    }

    /**
     * Log out google
     */
    private void logOutGoogle() {
        // The sign-out result is only logged; nothing waits on it.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.e(TAG, "Log Out Google " + status.toString());
                    }
                });
    }

    /**
     * Allow to set email login and register activated or deactivated.
     *
     * @param activated              - boolean activated or not the fields
     * @param arrayTextViewsRegister - Array of EditText to register with email and validate
     */
    public void setEmailRegisterLogin(boolean activated, @Nullable ArrayList<CustomEditText> arrayTextViewsRegister, Activity activity) {
        // Turning email off hides both the login and register buttons through their shared
        // container.
        if (!activated) {
            contentButtonsEmail.setVisibility(GONE);
        } else {
            this.activity = activity;
            /**
             * Email actions login or register
             */
            if (arrayTextViewsRegister != null && arrayTextViewsRegister.size() > 0) {
                this.arrayTextView = arrayTextViewsRegister;
            } else {
                // Default fields
                arrayTextView = defaultEditText();
            }

            btnLogin.setOnClickListener(this);
            btnRegister.setOnClickListener(this);
        }
    }

    /**
     * Builds the default register form in this order: name, last name, email, password, repeat
     * password. The two password entries differ only in their last two flags.
     */
    private ArrayList<CustomEditText> defaultEditText() {
        ArrayList<CustomEditText> arrayEditText = new ArrayList<>();

        CustomEditText editTextName = new CustomEditText(getContext().getString(R.string.field_name), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false);
        CustomEditText editTextLastName = new CustomEditText(getContext().getString(R.string.field_lastname), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false);
        CustomEditText editTextEmail = new CustomEditText(getContext().getString(R.string.field_email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, false, false);
        CustomEditText editTextPass = new CustomEditText(getContext().getString(R.string.field_pass), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, true, false);
        CustomEditText editTextRPass = new CustomEditText(getContext().getString(R.string.field_r_pass), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, false, true);

        arrayEditText.add(editTextName);
        arrayEditText.add(editTextLastName);
        arrayEditText.add(editTextEmail);
        arrayEditText.add(editTextPass);
        arrayEditText.add(editTextRPass);

        return arrayEditText;
    }

    /**
     * Open the email login screen
     */
    private void loginWithEmail() {
        // Hides the logo and bottom buttons before leaving; they stay hidden until
        // showContents(true) is called.
        showContents(false);
        Intent intent = new Intent(activity, LoginEmailActivity.class);
        // Debug credentials are sent only after setUserDebug has been called.
        if (useDefaultLogin) {
            intent.putExtra("email_default", emailDefault);
            intent.putExtra("pass_default", passDefault);
        }

        activity.startActivityForResult(intent, REQUEST_CODE_EMAIL);
    }

    /**
     * Open the register screen
     */
    private void registerWithEmail() {
        showContents(false);
        Intent intent = new Intent(activity, RegisterActivity.class);
        // The field list is sent as a Serializable extra under "array_text_views"; this path can
        // only be reached once setEmailRegisterLogin has filled the list.
        intent.putExtra("array_text_views", arrayTextView);
        activity.startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed Google connection is only logged; the page is not re-enabled here.
        Log.e(TAG, "Login Google onConnectionFailed:" + connectionResult);
    }

    /**
     * Set text error in error snackBar
     */
    public void setTextError(ViewGroup contentPage, String textError) {
        // The snackbar is anchored to the given page and stays up for the long duration, with a
        // red background and 14sp text.
        Snackbar snackbar = Snackbar.make(contentPage, textError, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_red_700));
        ((TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text)).setTextSize(14);
        snackbar.show();
    }

    /**
     * Disabling touch in background
     *
     * @param contentPage
     */
    public void disableClicks(ViewGroup contentPage, String text, boolean showProgressView) {
        // Disables every descendant of the page, then shows the loading overlay and the text if
        // requested. contentLoading, progress_view and textLoading must exist inside contentPage,
        // because they are looked up there.
        enableDisableViewGroup(contentPage, false);
        if (showProgressView) {
            boolean flagContentLoading = false;
            boolean flagProgressView = false;
            boolean flagLoadingText = false;
            RelativeLayout contentLoading = null;
            CircularProgressView progressView = null;
            RobotoTextView textLoading = null;

            if (!flagContentLoading)
                contentLoading = (RelativeLayout) contentPage.findViewById(R.id.contentLoading);
            if (!flagProgressView)
                progressView = (CircularProgressView) contentPage.findViewById(R.id.progress_view);
            if (!flagLoadingText)
                textLoading = (RobotoTextView) contentPage.findViewById(R.id.textLoading);

            // Text
            if (text != null) {
                textLoading.setText(text);
            }
            contentLoading.setVisibility(VISIBLE);
            progressView.startAnimation();
        }
    }

    /**
     * Enabling touch in background
     *
     * @param contentPage
     */
    public void enabledClicks(ViewGroup contentPage, boolean hideContentLoading) {
        // Undoes disableClicks. The overlay is hidden, but the progress view is set visible again
        // with its animation stopped, ready for the next disableClicks.
        enableDisableViewGroup(contentPage, true);
        if (hideContentLoading) {
            boolean flagContentLoading = false;
            boolean flagProgressView = false;
            RelativeLayout contentLoading = null;
            CircularProgressView progressView = null;

            if (!flagContentLoading)
                contentLoading = (RelativeLayout) contentPage.findViewById(R.id.contentLoading);
            if (!flagProgressView)
                progressView = (CircularProgressView) contentPage.findViewById(R.id.progress_view);

            progressView.setVisibility(VISIBLE);
            contentLoading.setVisibility(GONE);
            progressView.stopAnimation();
        }
    }

    /**
     * Walks the tree depth first and sets enabled on every descendant. The group passed in is not
     * changed itself, and an empty group does nothing.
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

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each button gets this listener only from its own
        // setter, and any other id is ignored.
        int id = v.getId();
        if (id == R.id.login_button_facebook) {
            loginWithFacebook();
        } else if (id == R.id.login_button_google) {
            loginWithGoogle();
        } else if (id == R.id.btn_to_login) {
            loginWithEmail();
        } else if (id == R.id.btn_to_register) {
            registerWithEmail();
        }
    }

    /**
     * Resized Bitmap
     *
     * @param bitmap
     * @param newWidth
     * @return newBitmap
     */
    private Bitmap resizedBitmap(Bitmap bitmap, int newWidth) {
        Bitmap newBitmap = null;
        if (bitmap != null) {
            // Scales both sides by newWidth divided by the original width, so the aspect ratio is
            // kept. For example, 200x100 scaled to 540 gives a ratio of 2.7 and a 540x270 bitmap;
            // the int casts round each side down.
            float ratio = ((float) newWidth / (float) bitmap.getWidth());
            int newHeight = (int) (bitmap.getHeight() * ratio);
            int newWidthAux = (int) (bitmap.getWidth() * ratio);

            newBitmap = Bitmap.createScaledBitmap(bitmap, newWidthAux, newHeight, true);
        }
        return newBitmap;
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // From API 24 the one-argument fromHtml is deprecated; FROM_HTML_MODE_LEGACY keeps the
        // same parsing that older devices get from the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
