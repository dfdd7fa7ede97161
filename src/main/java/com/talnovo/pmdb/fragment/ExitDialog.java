/*
 * Shows a dialog without a title bar and with a transparent window background, offering four
 * actions. Exit clears session state and finishes the hosting activity. Comment records in
 * PreferenceStore that the user commented, then opens the app's details page in a store app bound
 * by package name. The two remaining buttons open public channel pages. onStart fixes the window
 * width from a dimension resource and lets the height wrap the content.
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
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;

public class ExitDialog extends DialogFragment {
    private Button exitButton;
    private Button telegramButton;
    private Button instagramButton;
    private Button commentButton;

    /**
     * Takes no arguments; nothing is passed in, and all state comes from the layout and the
     * app-wide singletons.
     */
    public static ExitDialog newInstance() {
        return new ExitDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_exit_app, container, false);

        // A window feature has to be requested before the dialog's content is added, so it is done
        // while the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Made transparent so only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        exitButton = (Button) view.findViewById(R.id.exit_btn);
        commentButton = (Button) view.findViewById(R.id.comment_btn);
        telegramButton = (Button) view.findViewById(R.id.telegram_btn);
        instagramButton = (Button) view.findViewById(R.id.instagram_btn);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Session data and the user name are cleared before finishing, and only when
                    // getActivity() is non-null; otherwise the tap does nothing.
                    SessionCache.clearAll();
                    ApplicationContext.username = null;
                    // Reset together with the user name, so a later start is not treated as a
                    // restart after logout.
                    ApplicationContext.restartedAfterLogout = false;
                    getActivity().finish();
                }
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked before the launch is tried, so the comment is recorded even when the
                // store app is missing.
                new PreferenceStore(getActivity()).markCommented();

                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=com.talnovo.pmdb"));
                    // Binding the intent to one package means that, without that app installed,
                    // startActivity throws ActivityNotFoundException. The catch below turns that
                    // into a toast.
                    intent.setPackage("com.farsitel.bazaar");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.bazaar_not_found, Toast.LENGTH_SHORT).show();
                }

                // Dismisses in both cases, whether or not the store opened.
                dismiss();
            }
        });

        telegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to open the link is swallowed, and the dialog stays open because
                // this handler never dismisses.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telegram.me/examplechannel"));
                    startActivity(intent);
                } catch (Exception e) {}
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplechannel"));
                    startActivity(intent);
                } catch (Exception e) {}
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Width comes from a fixed dimension while height wraps the content. This is skipped
            // when getDialog() is null.
            params.width = getResources().getDimensionPixelSize(R.dimen.dialog_goto_login_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setAttributes(params);
        }
    }
}
