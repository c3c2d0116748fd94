/*
 * Gives fragments the same wait dialog and loading overlay helpers as BaseActivity, working
 * through the host activity from getActivity(). The dialog is built on the host activity, and the
 * overlay is added to the activity's content under android.R.id.empty, so one overlay is shared by
 * all fragments of that activity. Subclasses must implement reLoad. showProgressLoading expects
 * the host layout to contain both id_toolbar and id_main_bottom_tab.
 */
package com.calriria.dabaiyl.doctor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.dialog.WaitDialog;
import com.calriria.dabaiyl.doctor.widget.EmptyLoadingView;

public abstract class BaseFragment extends Fragment implements WaitDialog.DialogControl {

    private WaitDialog _waitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates, so a subclass that does not override this gets the Fragment default,
        // which is no view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void showDialog() {
        showDialog(null);
    }

    @Override
    public void showDialog(String tag) {
        // Built lazily on the host activity and cleared after a successful dismiss; getActivity()
        // must not be null when this runs.
        if (_waitDialog == null) {
            _waitDialog = WaitDialog.getWaitDialog(getActivity());
        }
        if (_waitDialog != null) {
            _waitDialog.setTag(tag);
            _waitDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        if (_waitDialog != null) {
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each subclass defines how to load its data again.
     */
    public abstract void reLoad();


    public void showProgressLoading() {
        // The overlay is looked up in the activity, so a view added by BaseActivity or another
        // fragment with the same id is reused.
        EmptyLoadingView emptyView = (EmptyLoadingView) getActivity().findViewById(android.R.id.empty);
        if (emptyView == null) {
            emptyView = new EmptyLoadingView(getActivity());
            emptyView.setId(android.R.id.empty);
            emptyView.setOnClickListener(null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Heights are read as measured at call time, so the overlay sits between the toolbar
            // and the bottom tab. Before layout both are 0, and so are the margins.
            int topMargin = getActivity().findViewById(R.id.id_toolbar).getHeight();
            int bottomMargin = getActivity().findViewById(R.id.id_main_bottom_tab).getHeight();
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            getActivity().addContentView(emptyView, params);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void updateApiErrorGUI(String errorMessage) {

        EmptyLoadingView emptyView = (EmptyLoadingView) getActivity().findViewById(android.R.id.empty);
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showErrorMessage(errorMessage);
        }
    }

    public void dismissProgressLoading() {
        // Stays null when the lookup fails, so the check below skips hiding.
        View emptyView = null;
        try {
            emptyView = getActivity().findViewById(android.R.id.empty);
        } catch (NullPointerException e) {
            // fragment already detached: nothing to hide
        }
        if (emptyView != null) {
            // The overlay is hidden rather than removed, so the next showProgressLoading shows the
            // same view again.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
}
