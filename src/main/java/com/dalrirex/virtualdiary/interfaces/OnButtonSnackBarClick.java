/*
 * Callback run when a snackbar's action button is clicked.
 */
package com.dalrirex.virtualdiary.interfaces;

public interface OnButtonSnackBarClick {
    void onButtonClick();
}
