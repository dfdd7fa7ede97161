/*
 * Shows one message passed in through newInstance, with a close button, in an untitled dialog with
 * a transparent window background. In onStart the dialog is sized to three quarters of the screen
 * when the screen size is known.
 */
package com.talnovo.pmdb.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;

public class MessageDialog extends DialogFragment {
    private String message;
    private Button closeButton;
    private TextView messageText;

    /**
     * The message travels in the arguments Bundle under "MESSAGE", and onCreate reads it back from
     * there.
     */
    public static MessageDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);

        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_message, container, false);

        // The title feature is removed here, before the dialog's content is set, and the
        // transparent background lets the layout draw its own.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialogView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getArguments().getString("MESSAGE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = (Button) view.findViewById(R.id.close_btn);
        messageText = (TextView) view.findViewById(R.id.message);

        messageText.setText(message);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // For example, a 1080x1920 screen gives a 810x1440 window. If either dimension is 0, the
        // width comes from a dimension resource and the height wraps the content.
        if (getDialog() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // use three quarters of the screen when its size is known
            if (ApplicationContext.screenWidth != 0 && ApplicationContext.screenHeight != 0) {
                params.width = Math.round(ApplicationContext.screenWidth * 0.75f);
                params.height = Math.round(ApplicationContext.screenHeight * 0.75f);
            } else {
                params.width = getResources().getDimensionPixelSize(R.dimen.dialog_goto_login_width);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            getDialog().getWindow().setAttributes(params);
        }
    }
}
