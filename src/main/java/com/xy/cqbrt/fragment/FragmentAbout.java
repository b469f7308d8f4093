/*
 * Shows the about page, filling in the app's version name as read from the package manager.
 */
package com.xy.cqbrt.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.AppUtil;

/**
 * 关于：应用名称与版本号
 */
public class FragmentAbout extends Fragment {

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static FragmentAbout getInstance() {
        return new FragmentAbout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_about_app_version);
        // If the package info cannot be found, the label shows only the prefix followed by an
        // empty string.
        tvVersion.setText("版本号：" + AppUtil.getVersionName(getActivity()));
        return view;
    }
}
