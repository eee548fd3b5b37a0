/*
 * Supplies a fragment whose view is just the tab2 layout, inflated without attaching it to the
 * container; it keeps no state and loads no data.
 */
package com.tornetia.animetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tornetia.animetv.R;

public class libraryFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.tab2,container,false);
        }

}
