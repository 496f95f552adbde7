package com.talrito.checkstatusapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Blocking dialog shown while the server is in maintenance. Its only way out closes the host
 * activity.
 */
public class ServerInMaintenanceDialog extends DialogFragment {

    private Context context;

    public ServerInMaintenanceDialog(){
    }

    /**
     * Must be called before show(). Without a context, createDialog returns null.
     */
    public void initialize(Context context) {
        this.context = context;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fragment the system recreates (rotation) has lost its context: it takes the activity
		// it is attached to
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        return createDialog();
	}

	public Dialog createDialog()
	{
        if (context == null) {
			return null;
		}
		final Dialog dialog = new Dialog(context);
		// Back and outside touches cannot close it, and cancel is hidden below, so OK is the only
		// exit. The fragment itself is not cancelable either: showing it sets the dialog's flag
		// from the fragment's.
		setCancelable(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_lib);

		TextView title = (TextView) dialog.findViewById(R.id.titleDialog);
		title.setText(getString(R.string.title_server_maintenance));

		TextView description = (TextView) dialog.findViewById(R.id.descriptionDialog);
		description.setText(getString(R.string.desc_servers_maintenance));

		TextView dialogButtonCancel = (TextView) dialog.findViewById(R.id.cancel_dialog);
		TextView dialogButtonOk = (TextView) dialog.findViewById(R.id.ok_dialog);
		dialogButtonCancel.setClickable(true);
		dialogButtonOk.setClickable(true);

		dialogButtonCancel.setVisibility(View.GONE);

		dialogButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialogButtonOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // Finishes the host activity, since the app is not usable during maintenance.
                // Needs the fragment to still be attached.
                getActivity().finish();
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
