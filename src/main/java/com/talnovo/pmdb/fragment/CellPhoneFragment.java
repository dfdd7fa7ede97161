/*
 * Checks a cell number typed on ChargeActivity's first screen and sends it with AuthCellRequest
 * through PhotoLoader's queue. The click handler hides the keyboard, validates the input and turns
 * on ChargeActivity's loading state before sending. Both callbacks turn the loading state off
 * again and report the outcome as a green or red snackbar on the container view. Both check first
 * that the fragment is still attached.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.ChargeActivity;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.charge.AuthCellRequest;
import com.talnovo.pmdb.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First screen of ChargeActivity: takes a cell number, checked as VoteCellNoDialog checks it, and
 * sends it with AuthCellRequest. Every outcome is shown as a snackbar on the container view.
 */
public class CellPhoneFragment extends Fragment {

    private View container;
    private EditText cellNoInput;
    private Button registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cell_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);
        cellNoInput = (EditText) view.findViewById(R.id.cellNo);
        registerButton = (Button) view.findViewById(R.id.register_btn);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so spaces around the number take part in the checks.
                String cellNo = cellNoInput.getText().toString();
                AppUtils.hideKeyboard(v, getActivity());
                // Example: "09123456789" passes, but "9123456789" and "+989123456789" fail.
                if (cellNo.isEmpty()) {
                    AppUtils.showRedSnackbar(CellPhoneFragment.this.container, R.string.error_required_cell_no);
                } else if (AppUtils.isNumeric(cellNo) && cellNo.startsWith("09")) {
                    ((ChargeActivity) getActivity()).showLoading(true);
                    // Every path in the callbacks that finds an activity turns the loading state
                    // back off.
                    authenticateCell(cellNo);
                } else {
                    AppUtils.showRedSnackbar(CellPhoneFragment.this.container, R.string.error_not_valid_cell_no);
                }
            }
        });
    }

    /**
     * Status "0" means the cell number was accepted; any other status is shown as unsuccessful.
     */
    private void authenticateCell(String cellNo) {
        AuthCellRequest request = new AuthCellRequest(cellNo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply after the fragment has detached finds no activity and is dropped before
                // the ChargeActivity cast.
                if (getActivity() == null) return;
                ((ChargeActivity) getActivity()).showLoading(false);
                try {
                    // A status sent as the number 0 reads as "0" through getString as well; a
                    // missing status throws and is reported as unsuccessful.
                    if (response.getString("status").equals("0")) {
                        AppUtils.showGreenSnackbar(container, R.string.successful);
                    } else {
                        AppUtils.showRedSnackbar(container, R.string.unsuccessful);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showRedSnackbar(container, R.string.unsuccessful);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged even when the fragment has already detached, before the attachment check.
                Log.d("Error:", error.toString());
                if (getActivity() == null) return;
                ((ChargeActivity) getActivity()).showLoading(false);
                AppUtils.showRedSnackbar(container, R.string.error_please_try_again);
            }
        });
        // Queued when the button is clicked, while the fragment is attached, so getActivity is
        // non-null here.
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
}
