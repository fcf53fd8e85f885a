/*
 * Shows a blank page: it inflates the empty layout and adds no data loading, bound views or click
 * handling.
 */
package com.fenvovan.xyahgov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovan.xyahgov.R;

import org.kymjs.kjframe.ui.KJFragment;

/**
 * 空白页
 */
public class EmptyFragment extends KJFragment {

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_empty, viewGroup, false);
    }

}
