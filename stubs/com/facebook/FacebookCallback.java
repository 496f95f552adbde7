/*
 * Stand-in for the Facebook SDK's FacebookCallback: how LoginManager reports the sign-in result.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
