/*
 * Shows a title-less dialog where the user types a comment and sends it to the server for an
 * entity given by code, entity type and optional parent code. newInstance packs these into the
 * arguments, and onCreate reads them back before any view exists. The button handler in
 * onViewCreated checks the text and calls submitComment, which queues a Volley request through
 * PhotoLoader. The shared isSubmitting flag is set before the request is queued and cleared by the
 * response or error listener, so taps made while a request is pending do nothing. onStart sizes
 * the window each time the dialog becomes visible.
 */
package com.talnovo.pmdb.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.comments.AddCommentRequest;
import com.talnovo.pmdb.model.MediaItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialogFragment extends DialogFragment {

    private EditText commentInput;
    private Button addButton;

    private String code;
    private String parentCode;
    /**
     * Only a placeholder: onCreate always overwrites it with the ENTITY_TYPE argument.
     */
    private int entityType = 1;

    /**
     * Read on the UI thread by the click handler and written by the Volley listeners, which are
     * delivered on the main thread.
     */
    private boolean isSubmitting = false;

    /**
     * Use this factory rather than the constructor, because onCreate reads CODE and ENTITY_TYPE
     * from the arguments and would fail if none were set.
     */
    public static CommentDialogFragment newInstance(String code, int entityType, String parentCode) {

        Bundle args = new Bundle();
        args.putString("CODE", code);
        args.putInt("ENTITY_TYPE", entityType);
        // When parentCode is null the key is not stored, so getString in onCreate returns null for
        // it.
        if (parentCode != null) {
            args.putString("PARENT_CODE", parentCode);
        }

        CommentDialogFragment fragment = new CommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The comment text travels as the text of the MediaItem.
     */
    private void submitComment(MediaItem reaction) {
        // The request carries the dialog's code, entityType and parentCode together with the
        // MediaItem holding the typed text.
        AddCommentRequest request = new AddCommentRequest(code, reaction, entityType, parentCode, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // After the fragment is detached getActivity() is null, so the Toast and dismiss
                // are skipped.
                if (CommentDialogFragment.this.getActivity() != null) {
                    try {
                        // A status of "0" counts as success, and the dialog closes with a message
                        // that the comment appears after verification. Any other status shows a
                        // generic error and also closes the dialog.
                        if (response.getString("status").equals("0")) {
                            Toast.makeText(CommentDialogFragment.this.getActivity(), R.string.comment_will_be_added_after_verify, Toast.LENGTH_SHORT).show();
                            CommentDialogFragment.this.dismiss();
                        } else {
                            Toast.makeText(CommentDialogFragment.this.getActivity(), R.string.an_error_accured, Toast.LENGTH_SHORT).show();
                            CommentDialogFragment.this.dismiss();
                        }
                    } catch (JSONException e) {
                        // If status is missing or is not a string, no Toast appears and the dialog
                        // stays open, but the flag below is still cleared.
                        e.printStackTrace();
                    }
                    isSubmitting = false;
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
                // Clearing the flag on a network error keeps the dialog open and lets the user tap
                // again to retry.
                isSubmitting = false;
            }
        });
        // The flag is set before the request is queued, so a second tap cannot queue a duplicate
        // request.
        isSubmitting = true;
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_comment, container, false);

        // requestFeature has to run before the dialog's content is set, and DialogFragment sets it
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null here, which holds only when the fragment was built
        // through newInstance.
        code = getArguments().getString("CODE");
        entityType = getArguments().getInt("ENTITY_TYPE");
        parentCode = getArguments().getString("PARENT_CODE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentInput = (EditText) view.findViewById(R.id.comment);
        addButton = (Button) view.findViewById(R.id.add_comment_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while a request is pending are ignored.
                if (!isSubmitting) {
                    String comment = commentInput.getText().toString();
                    // Only a zero-length string is rejected; text made only of spaces is still
                    // sent.
                    if (comment.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.comment_empty_error, Toast.LENGTH_SHORT).show();
                    } else {
                        MediaItem item = new MediaItem();
                        item.text = comment;
                        submitComment(item);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // The width comes from a dimension resource and the height wraps the content, so the
            // dialog grows with its input.
            params.width = getResources().getDimensionPixelSize(R.dimen.dialog_goto_login_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);


            // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input and
            // button stay on screen.
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
