/*
 * Shows the login form in the authentication screen and starts login through MovieActions. The
 * host activity must be an AuthenticateActivity, because the login path casts to it to show a
 * loading state. The username is normalized and the password encrypted before being passed on;
 * empty fields produce a red snackbar instead. The register and forgot-password links swap this
 * fragment for another one in the same container.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;

public class LoginFragment extends Fragment {

    private View container;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView registerButton;
    private TextView forgetPasswordButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);

        usernameInput = (EditText) view.findViewById(R.id.username);
        passwordInput = (EditText) view.findViewById(R.id.password);
        loginButton = (Button) view.findViewById(R.id.login_btn);
        registerButton = (TextView) view.findViewById(R.id.goto_register_btn);
        forgetPasswordButton = (TextView) view.findViewById(R.id.goto_forget_password_btn);

        // Both fields are cleared every time the view is created, so text restored from saved
        // state is dropped.
        usernameInput.setText("");
        passwordInput.setText("");

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only the username is normalized; the password is used exactly as typed.
                String username = AppUtils.normalizeForSearch(usernameInput.getText().toString());
                String password = passwordInput.getText().toString();

                // Both fields must be non-empty; if either is empty, the else branch shows the
                // error snackbar.
                if (!username.isEmpty() && !password.isEmpty()) {
                    if (getActivity() != null) {
                        AppUtils.hideKeyboard(view, getActivity());
                    }

                    // The encrypted form, not the raw password, is passed to login, together with
                    // the container view so login can anchor its messages to it.
                    String encryptedPassword = AppUtils.encryptPbe(password);
                    ((AuthenticateActivity) getActivity()).showLoading(true);
                    // The cast above requires getActivity() to be an AuthenticateActivity, otherwise it
                    // throws ClassCastException.
                    new MovieActions().login(getActivity(), LoginFragment.this.container, username, encryptedPassword, false, null);
                } else {
                    // This branch passes getActivity() without the null check used above.
                    AppUtils.hideKeyboard(view, getActivity());
                    AppUtils.showRedSnackbar(LoginFragment.this.container, R.string.error_required_username_password);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The register and forgot-password screens replace this fragment in
                // R.id.authenticate_container, each under its own tag.
                FragmentHelper.replaceFragment(getActivity(), new RegisterFragment(), R.id.authenticate_container, "FRAGMENT_REGISTER");
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHelper.replaceFragment(getActivity(), new ForgetPasswordFragment(), R.id.authenticate_container, "FRAGMENT_FORGET_PASSWORD");
            }
        });
    }
}
