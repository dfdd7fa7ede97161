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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.event.LoginStateEvent;
import com.talnovo.pmdb.network.RegisterRequest;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment{

	/**
	 * Root container from the layout, used as the anchor for every snackbar. It is separate from
	 * the ViewGroup parameter of onCreateView.
	 */
	private View container;
	private EditText usernameInput, passwordInput, emailInput;
	private TextView loginLink;
	private Button registerButton;

    /**
     * context and container are passed in, so the callbacks use the ones current at click time.
     * password here is already the encrypted value, and that value is what
     * prefStore.setCredentials saves.
     */
    private void registerUser(final Context context, final View container, final String username, final String password, String email) {
        RegisterRequest registerRequest = new RegisterRequest(username, password, email, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
				// The response is ignored when getActivity() returns null.
				if ( getActivity() != null ) {
					try {
						String status = response.getString("status");
						// "0": registered, "1": username taken, "2": email taken
						if ( status.equals("0") ) {
							// Cached session data is cleared before the new user's name and
							// credentials are set.
							SessionCache.clearAll();
							
							ApplicationContext.username = username;
							PreferenceStore prefStore = new PreferenceStore(context);
							prefStore.setCredentials(username, password);

							// The event is posted before getActivity().finish(), so subscribers learn of the
							// login before this screen closes.
							EventBus.getDefault().postSticky(new LoginStateEvent(true, false, null));
							getActivity().finish();
						} else if ( status.equals("1") ) {
							if ( container != null )
	                            AppUtils.showRedSnackbar(container, R.string.error_already_registered_username);
	                        ((AuthenticateActivity)getActivity()).showLoading(false);
						} else if ( status.equals("2") ) {
							if ( container != null )
								AppUtils.showRedSnackbar(container, R.string.error_already_registered_email);
	                        ((AuthenticateActivity)getActivity()).showLoading(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                if (getActivity() == null) return;
                ((AuthenticateActivity) getActivity()).showLoading(false);
                if (container != null) AppUtils.showRedSnackbar(container, R.string.error_please_try_again);
            }
        });

        PhotoLoader.getInstance(getActivity()).addToRequestQueue(registerRequest);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		this.container = view.findViewById(R.id.container);
		usernameInput = (EditText) view.findViewById(R.id.username);
		passwordInput = (EditText) view.findViewById(R.id.password);
		emailInput = (EditText) view.findViewById(R.id.email);
		registerButton = (Button) view.findViewById(R.id.register_btn);
		loginLink = (TextView) view.findViewById(R.id.goto_login_btn);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is normalized before any check. Length and allowed characters are
				// judged on the normalized text, and that same text is sent and later stored as
				// ApplicationContext.username.
				String userName = AppUtils.normalizeForSearch(usernameInput.getText().toString());
				String password = passwordInput.getText().toString();
				String email = emailInput.getText().toString();
				
				// Checks run in this order and only the first failing one is reported. For
				// example, "ab" with an empty password reports the missing password, not the short
				// name.
				if ( userName.isEmpty() ) {
					AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(RegisterFragment.this.container, R.string.error_required_username);
				} else if ( password.isEmpty() ) {
					AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(RegisterFragment.this.container, R.string.error_required_password);
				} else if ( email.isEmpty() ) {
					AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(RegisterFragment.this.container, R.string.error_required_email);
				} else if ( userName.length() < 3 ) {
					AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(RegisterFragment.this.container, R.string.error_username_min_length);
                } else if ( !userName.matches("^[a-zA-Z0-9._]{3,}$") ) {
                    AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(RegisterFragment.this.container, R.string.error_username_allowed_chars);
                } else if ( password.length() < 8 ) {
					AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(RegisterFragment.this.container, R.string.error_password_min_length);
                } else if ( !Patterns.EMAIL_ADDRESS.matcher(email).matches() ) {
					AppUtils.hideKeyboard(v, getActivity());
                    AppUtils.showRedSnackbar(RegisterFragment.this.container, R.string.error_email_not_correct);
                } else {
					// The loading state is shown only while an activity is attached; the request
					// below is sent either way.
					if ( getActivity() != null ) {
						AppUtils.hideKeyboard(v, getActivity());
                        ((AuthenticateActivity)getActivity()).showLoading(true);
					}
					
					// Only the encryptPbe result is passed on; the plain password is not sent or
					// stored from here.
					String encPassword = AppUtils.encryptPbe(password);
                    registerUser(getActivity(), RegisterFragment.this.container, userName, encPassword, email);
				}

            }
        });

		loginLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Pops the back stack, returning to the fragment shown before this one.
                getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}
}
