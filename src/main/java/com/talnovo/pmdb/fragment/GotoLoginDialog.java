/*
 * Dialog that tells the user to sign in and offers a button that starts AuthenticateActivity and
 * then closes the dialog. The message arrives through the arguments; when it is blank, the
 * layout's own text stays. The window is styled with no title, a transparent background and a
 * width taken from a dimension resource.
 */
package com.talnovo.pmdb.fragment;

import android.content.Intent;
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

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.util.AppUtils;

public class GotoLoginDialog extends DialogFragment {

    private static final String MESSAGE = "MESSAGE";

    private String message;
    private TextView messageView;
    private Button gotoLoginButton;

    /**
     * The message goes into the arguments bundle, so it is restored if the dialog is recreated.
     */
    public static GotoLoginDialog newInstance(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);

        GotoLoginDialog dialog = new GotoLoginDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_goto_login, container, false);
        // requestFeature has to run before the dialog window gets its content, so it is called
        // here, while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get args
        message = getArguments().getString(MESSAGE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = (TextView) view.findViewById(R.id.message);
        gotoLoginButton = (Button) view.findViewById(R.id.goto_login_btn);

        // Only a message that AppUtils.isNotBlank accepts replaces the default text in the layout.
        if (AppUtils.isNotBlank(message)) {
            messageView.setText(message);
        }

        gotoLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When there is no activity, the tap does nothing and the dialog stays open.
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(),
                            AuthenticateActivity.class));
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() != null) {

            // The width comes from a dimension resource and the height wraps the content. The
            // attributes are applied after super.onStart() each time it runs.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(R.dimen.dialog_goto_login_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
