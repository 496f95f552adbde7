/*
 * Checks ShowDialog, which shows a CustomDialog fragment through the activity's FragmentManager:
 * its texts, its OK and cancel listeners, a dialog that cannot be cancelled, and what is left
 * after the activity is recreated. show() calls showDialog and idles the main looper so the
 * fragment transaction runs before ShadowDialog's latest dialog is read. The calls builder records
 * the order in which the listeners fire.
 */
package com.dalrirex.showdialog;

import android.app.Dialog;
import android.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalrirex.virtualdiary.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShowDialogTest extends AppTestCase {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void okAndCancelCallTheirListenerAndClose() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShowDialog showDialog = new ShowDialog(activity, activity.getFragmentManager(), "Delete?", "It cannot be undone", R.color.colorAccent);
        showDialog.setTextOk("Delete");
        showDialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
            @Override
            public void onDialogOkListener() {
                calls.append("ok;");
            }
        });
        showDialog.setOnDialogButtonCancelClickListener(new OnDialogButtonCancelListener() {
            @Override
            public void onDialogCancelListener() {
                calls.append("cancel;");
            }
        });

        Dialog dialog = show(showDialog);
        assertEquals("Delete?", text(dialog, R.id.titleDialog));
        assertEquals("It cannot be undone", text(dialog, R.id.descriptionDialog));
        assertEquals("Delete", text(dialog, R.id.ok_dialog));
        // Only the OK text was set, so cancel keeps its default string resource.
        assertEquals(activity.getString(R.string.cancel), text(dialog, R.id.cancel_dialog));
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertFalse(dialog.isShowing());

        // The same ShowDialog can be shown again after it closed.
        dialog = show(showDialog);
        dialog.findViewById(R.id.cancel_dialog).performClick();
        assertFalse(dialog.isShowing());
        // Each listener ran once, in the order of the taps.
        assertEquals("ok;cancel;", calls.toString());
    }

    @Test
    public void notCancelableStaysOnBackAndARotatedOneIsClosed() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ShowDialog showDialog = new ShowDialog(controller.get(), controller.get().getFragmentManager(), "Saving", "Wait", R.color.colorAccent);
        showDialog.setCancelable(false);
        Dialog dialog = show(showDialog);
        dialog.onBackPressed();
        // With setCancelable(false), back does not close it.
        assertTrue(dialog.isShowing());

        // Recreated without its settings and listeners, it is removed rather than shown
        controller.recreate();
        // Idling lets the recreated activity's fragment manager finish before its fragments are
        // scanned.
        idle();
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            assertFalse(fragment instanceof CustomDialog);
        }
    }

    private Dialog show(ShowDialog showDialog) {
        showDialog.showDialog();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
