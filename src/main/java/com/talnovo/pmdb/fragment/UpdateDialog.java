/*
 * Dialog that asks the user to update the app, with one button that opens the store listing.
 * newInstance stores forceUpdate in the arguments. When it is true, Back and taps outside the
 * dialog cannot close it. The window is styled like GotoLoginDialog, using the same width
 * dimension.
 */
package com.talnovo.pmdb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talnovo.pmdb.R;

/**
 * Dialog whose button hands a store intent to startActivity(). The forceUpdate argument is read in
 * onCreate(Bundle).
 */
public class UpdateDialog extends DialogFragment {

    private static final String FORCE_UPDATE = "FORCE_UPDATE";

    private Button updateButton;
    /**
     * Starts as false, so it only holds the argument value once onCreate has run.
     */
    private boolean forceUpdate = false;

    public static UpdateDialog newInstance(boolean forceUpdate) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FORCE_UPDATE, forceUpdate);

        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_new_version, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // forceUpdate here is the value onCreate(Bundle) read from the arguments, or false if that has
        // not yet run.
        setCancelable(!forceUpdate);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get args
        forceUpdate = getArguments().getBoolean(FORCE_UPDATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateButton = (Button) view.findViewById(R.id.goto_update_btn);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No activity means the tap is ignored.
                if (getActivity() != null) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // setPackage restricts the intent to that store app. If it is not
                        // installed, startActivity throws, the exception is swallowed below, and
                        // the tap does nothing, so the dialog stays open.
                        intent.setData(Uri.parse("bazaar://details?id=YOUR_PACKAGE_NAME"));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() != null) {

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Reuses the login dialog's width dimension, so a change to it resizes both dialogs.
            params.width = getResources().getDimensionPixelSize(R.dimen.dialog_goto_login_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
