/*
 * A dialog that collects a cell number and a name, checks the number locally, and registers it
 * with a Volley RegisterUserRequest. A status of "0" stores the number through PreferenceStore,
 * dismisses the dialog and opens VotingFragment in the activity's container. A status of "-1" or
 * any other status shows a red snackbar. requestInProgress is set by the register button before a
 * request and cleared by the response handlers, so repeated taps do not send a second request
 * while one is pending.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.api.vote.RegisterUserRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteCellNoDialog extends android.support.v4.app.DialogFragment {
    /**
     * Set only in the register click handler, and cleared in the success handler when the activity
     * is present and always in the error handler.
     */
    private boolean requestInProgress = false;

    private Button backButton;
    private Button registerButton;
    private EditText cellNoInput;
    private EditText nameInput;
    private AVLoadingIndicatorView loadingIndicator;

    public static VoteCellNoDialog newInstance() {
        return new VoteCellNoDialog();
    }

    /**
     * context and v come from the click handler (getActivity() and getView()). v may be null,
     * which is why each snackbar call checks it.
     */
    private void registerCellNo(final Context context, final View v, final String cellNo, final String name) {
        loadingIndicator.setVisibility(View.VISIBLE);
        RegisterUserRequest request = new RegisterUserRequest(cellNo, name, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If getActivity() is null the flag is never reset, so later taps on this instance send
                // nothing.
                if (getActivity() != null) {
                    loadingIndicator.setVisibility(View.GONE);
                    try {
                        // A missing "status" key throws into the catch below. The flag is still
                        // reset because the reset comes after the try block.
                        String status = response.getString("status");
                        // The status is compared as a string, so a numeric 0 in the JSON reads
                        // back as "0" and still matches.
                        if (status.equals("0")) {
                            // Success
                            PreferenceStore store = new PreferenceStore(context);
                            store.setVote35CellNo(cellNo);
                            // The dialog is dismissed before the voting page replaces the
                            // container content.
                            VoteCellNoDialog.this.dismiss();
                            VotingFragment votingFragment = VotingFragment.newInstance(true, "نظرسنجی عمومی جشنواره فجر", null);
                            // The cast requires the context passed to registerCellNo to be an
                            // android.support.v4.app.FragmentActivity.
                            FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, votingFragment, R.id.container, "FRAGMENT_F_35_VOTE");
                        } else if (status.equals("-1")) {
                            // Already registered
                            if (v != null) {
                                AppUtils.showRedSnackbar(v, R.string.error_already_registered_cell_no);
                            }
                        } else {
                            if (v != null) {
                                AppUtils.showRedSnackbar(v, R.string.error_please_try_again);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestInProgress = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network error the indicator is hidden, the message shown and the
                // flag reset, so
                // the user can tap again.
                Log.d("Error:", error.toString());
                // The flag is reset before the getActivity() check, so it is cleared even when the
                // activity is gone.
                requestInProgress = false;
                if (getActivity() != null) {
                    loadingIndicator.setVisibility(View.GONE);
                    if (v != null) AppUtils.showRedSnackbar(v, R.string.error_please_try_again);
                }
            }
        });

        // The request is queued with getActivity(), which is the same activity passed in as
        // context by the click handler.
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vote35_cellno, container, false);
        // requestFeature must run before content is added to the dialog window, which is why it
        // happens here while the view is being inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (Button) view.findViewById(R.id.back_btn);
        registerButton = (Button) view.findViewById(R.id.register_btn);
        cellNoInput = (EditText) view.findViewById(R.id.cellNo);
        nameInput = (EditText) view.findViewById(R.id.name);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        // The indicator stays hidden until registerCellNo starts a request.
        loadingIndicator.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    dismiss();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellNoText = cellNoInput.getText().toString();
                String nameText = nameInput.getText().toString();
                // There are three outcomes. Empty input gives the required message. Numeric input
                // starting with "09" sends a request, for example "09123456789". Anything else,
                // such as "9123" or "09a1", gives the not-valid message. No length is checked
                // here.
                if (cellNoText.isEmpty()) {
                    if(getView()!=null) {
                        AppUtils.hideKeyboard(getView(), getActivity());
                    }
                    AppUtils.showRedSnackbar(getView(), R.string.error_required_cell_no);
                } else if (AppUtils.isNumeric(cellNoText) && cellNoText.startsWith("09")) {
                    // A tap while a request is pending does nothing and shows no message.
                    if (requestInProgress == false) {
                        requestInProgress = true;
                        registerCellNo(getActivity(), getView(), cellNoText, nameText);
                    }
                } else {
                    if(getView()!=null) {
                        AppUtils.hideKeyboard(getView(), getActivity());
                    }
                    AppUtils.showRedSnackbar(getView(), R.string.error_not_valid_cell_no);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every call to onStart(), only when getDialog() is non-null. The width comes from a
        // dimension resource and the height wraps content.
        if (getDialog() != null) {
            // onStart re-applies the size after the dialog window exists. The width comes from the
            // dialog_goto_login_width dimension.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowsParams = window.getAttributes();
            windowsParams.width = getResources().getDimensionPixelSize(R.dimen.dialog_goto_login_width);
            windowsParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowsParams);
        }
    }
}
