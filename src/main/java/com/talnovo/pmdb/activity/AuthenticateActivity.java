/*
 * Hosts the login flow in a single container. onCreate inflates the authenticate layout, tints the
 * status bar on Lollipop and newer, and on a first start places a LoginFragment in that container.
 * showLoading toggles the overlay found in onCreate, and Back closes the activity only while the
 * login screen is current.
 */
package com.talnovo.pmdb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.LoginFragment;
import com.talnovo.pmdb.util.FragmentHelper;

public class AuthenticateActivity extends BaseActivity {

    private FrameLayout loadingLayout;

    /**
     * VISIBLE shows the overlay and GONE removes it from layout, so a hidden overlay takes no
     * space. Call this only after onCreate, because loadingLayout is assigned there.
     */
    public void showLoading(boolean visible) {
        if (visible)
            loadingLayout.setVisibility(View.VISIBLE);
        else
            loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While LoginFragment is current, Back finishes the activity; for any other fragment the
        // superclass handles Back.
        if (FragmentHelper.findFragmentById(this, R.id.authenticate_container) instanceof LoginFragment){
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_authenticate);

        loadingLayout = (FrameLayout) findViewById(R.id.authenticate_loading_layout);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Runs only on a first start. After recreation savedInstanceState is non-null and the
        // fragment manager restores the fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentHelper.replaceFragment(this, new LoginFragment(), R.id.authenticate_container,
                    "FRAGMENT_LOGIN");
        }
    }
}
