package com.talrito.checkstatusapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Blocking dialog for a required update. It opens the store page and closes the host activity.
 */
public class NewVersionAvaibleDialog extends DialogFragment {

    private Context context;
    private String urlToDownload;

    public NewVersionAvaibleDialog(){
    }

    /**
     * Must be called before show(). Without a context, createDialog returns null. The URL is only
     * parsed when OK is pressed.
     */
    public void initialize(Context context, String urlToDownload) {
        this.context = context;
        this.urlToDownload = urlToDownload;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fragment the system recreates (rotation) has lost its fields: it takes the activity it
		// is attached to and the URL it saved
		if (context == null) {
			context = getActivity();
		}
		if (savedInstanceState != null) {
			urlToDownload = savedInstanceState.getString("url_to_download");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("url_to_download", urlToDownload);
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
		title.setText(getString(R.string.title_new_version));

		TextView description = (TextView) dialog.findViewById(R.id.descriptionDialog);
		description.setText(getString(R.string.desc_new_version));

		TextView dialogButtonCancel = (TextView) dialog.findViewById(R.id.cancel_dialog);
		TextView dialogButtonOk = (TextView) dialog.findViewById(R.id.ok_dialog);
        dialogButtonOk.setText(getString(R.string.download));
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
                //Descarga la nueva version
                final Intent intentDownload = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToDownload));
                // Starts the store intent from the host activity before finishing it. Both calls
                // need the fragment to still be attached.
                getActivity().startActivity(intentDownload);
                getActivity().finish();
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
