package com.elrelia.loc.locfly.fragments;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrelia.loc.locfly.R;

/**
 * Hosts a framework PreferenceFragment inside a support fragment's layout.
 */
public class SettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // PreferenceFragment is a framework fragment, so it needs the framework FragmentManager,
        // not the support one. Each onCreateView replaces the one a restored activity brings back.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Create settings preferences fragment.
        SettingsPrefsFragment settingsPrefsFragment = new SettingsPrefsFragment();
        //Bind fragment with container.
        fragmentManager.beginTransaction().replace(R.id.container_settings, settingsPrefsFragment, "SETTINGS_FRAGMENT").commit();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The framework FragmentManager would keep the preferences after this view is gone.
        android.app.Fragment settingsPrefsFragment = getActivity().getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        if (settingsPrefsFragment != null)
            getActivity().getFragmentManager().beginTransaction().remove(settingsPrefsFragment).commitAllowingStateLoss();
    }

    @SuppressLint("ValidFragment")
    public static class SettingsPrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
