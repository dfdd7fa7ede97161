/*
 * Sends a password-recovery request for an email address the user types. The recover button first
 * checks the text locally and shows a red snackbar if it is empty or not an email address.
 * Otherwise it puts the host activity into its loading state and passes the address to
 * requestRecovery, which queues the network request. When the request finishes, loading is turned
 * off and a green or red snackbar reports the result. The host is cast to AuthenticateActivity, so
 * the fragment only works inside that activity, and the link back to login pops the back stack.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.network.ForgetPasswordRequest;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordFragment extends Fragment {

    /**
     * Root view of the layout that snackbars are anchored to; onCreateView and requestRecovery
     * have parameters of the same name, which is why the click handler writes
     * ForgetPasswordFragment.this.container.
     */
    private View container;
    private EditText emailInput;
    private Button recoverButton;
    private TextView gotoLoginView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);
        emailInput = (EditText) view.findViewById(R.id.email);
        recoverButton = (Button) view.findViewById(R.id.recover_password_btn);
        gotoLoginView = (TextView) view.findViewById(R.id.goto_login_btn);

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = emailInput.getText().toString();

                // The empty check runs first, so the format message only appears for text that is
                // present; both failures hide the keyboard before the snackbar so the message is
                // not covered.
                if (email.isEmpty()) {
                    AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(ForgetPasswordFragment.this.container, R.string.error_required_email);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(ForgetPasswordFragment.this.container, R.string.error_email_not_correct);
                } else {
                    // The keyboard and loading state are changed only when getActivity() is non-null, but
                    // the request is sent either way.
                    if (getActivity() != null) {
                        AppUtils.hideKeyboard(v, getActivity());
                        ((AuthenticateActivity) getActivity()).showLoading(true);
                    }
                    requestRecovery(getActivity(), ForgetPasswordFragment.this.container, email);
                }
            }
        });

        gotoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top entry of the activity's support fragment back stack to go back to
                // login.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * context and container are captured when the request is built and used by the callbacks,
     * while the loading state is switched through the activity returned by getActivity() at
     * callback time.
     */
    private void requestRecovery(final Context context, final View container, String email) {

        ForgetPasswordRequest request = new ForgetPasswordRequest(email,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null getActivity() ends the handler before the loading state or any view is
                        // touched.
                        if (getActivity() == null) return;
                        ((AuthenticateActivity) getActivity()).showLoading(false);

                        try {
                            // A "status" of the string "0" counts as success and any other value
                            // is reported as an unregistered email; if the key is missing,
                            // JSONException is only printed, so loading is already off but no
                            // snackbar appears.
                            if (response.getString("status").equals("0")) {

                                if (container == null || context == null) return;
                                AppUtils.hideKeyboard(container, context);
                                AppUtils.showGreenSnackbar(container, R.string.ok_recovery_info_sent);

                            } else {

                                // Same null guard as the success branch, so a lost context or view
                                // ends the handler silently.
                                if (container == null || context == null) return;
                                AppUtils.hideKeyboard(container, context);
                                AppUtils.showRedSnackbar(container, R.string.error_not_registered_email);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
                if (getActivity() == null) return;
                ((AuthenticateActivity) getActivity()).showLoading(false);
                // Any network failure gets one generic retry message, whatever the error was.
                if (container != null) AppUtils.showRedSnackbar(container, R.string.error_please_try_again);
            }
        });

        // The request goes onto the shared queue from PhotoLoader, and both callbacks run later,
        // possibly after this fragment has left its activity.
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
}
