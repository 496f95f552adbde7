/*
 * Stand-in for Google sign-in's Auth entry point: GOOGLE_SIGN_IN_API and GoogleSignInApi.
 *
 * Where the account comes from on a run: getSignInIntent gives an Intent with the action
 * ACTION_SIGN_IN, which the app starts for result (no such screen exists; Robolectric records
 * it). That screen would return an Intent: getSignInResultFromIntent reads the account from the
 * result Intent's extras "id", "email" and "display_name". With an "id" the result succeeds;
 * with no Intent or no "id" it fails with Status.SIGN_IN_CANCELLED. A test delivers the result
 * with shadowOf(activity).receiveResult(startedIntent, Activity.RESULT_OK, resultIntent).
 * signOut succeeds at once.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data != null ? data.getStringExtra("id") : null;
            if (id == null) {
                return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id,
                    data.getStringExtra("email"), data.getStringExtra("display_name"));
            return new GoogleSignInResult(account, new Status(Status.SUCCESS));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    };

    private Auth() {
    }
}
