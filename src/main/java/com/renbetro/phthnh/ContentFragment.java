/*
 * Fragment that forwards its lifecycle to FragmentHandler: each overridden callback first runs the
 * androidx base implementation, then passes this fragment and the same arguments to the matching
 * static FragmentHandler method. The handler therefore always sees the base state already updated.
 */
package com.renbetro.phthnh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norteren.ab.easy.FragmentHandler;

public class ContentFragment extends Fragment {
    /**
     * Public field for other code; nothing in this class reads or assigns it.
     */
    public com.norteren.app.Fragment easyFragment;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever view the base class returns is passed to the handler, and the handler's return
        // value becomes this fragment's view.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        return FragmentHandler.onCreateView(this, result, inflater, container, savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHandler.onCreate(this, savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentHandler.onViewCreated(this, view, savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        FragmentHandler.onDestroy(this);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        FragmentHandler.onDestroyView(this);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        FragmentHandler.onPause(this);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        FragmentHandler.onResume(this);
    }
}
