package com.cynolor.kquestions.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cynolor.kquestions.application.KQApplication;

/**
 * FragmentActivity counterpart of KQParActivity: makes this screen the wait dialog's context and
 * closes the dialog on destroy. It calls no initData; the subclass runs its own set-up, and
 * registers itself with KQApplication.
 */
public class BasseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate, so the wait dialog opens over this screen.
        KQApplication.getInstance().setShowDialogContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the wait dialog with the screen, so it does not stay open after the screen is
        // gone.
        KQApplication.getInstance().closeDialog();
    }
}
