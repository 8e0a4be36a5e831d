/*
 * Fragment whose view is a blank TextView made from the container's context; it also declares that
 * it adds items to the options menu.
 */
package com.quatenix.office;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contaner,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        TextView tv = new TextView( contaner.getContext() );
        return tv;
    }
}
