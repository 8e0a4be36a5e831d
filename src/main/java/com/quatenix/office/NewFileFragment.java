/*
 * Shows three buttons for starting a new word, slide or cell document and opens the editor for the
 * one chosen. All three share one listener, which maps the button's id to a type string and starts
 * MainActivity with that type under newDoc plus a CALLEDFROMSYNAP flag.
 */
package com.quatenix.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NewFileFragment extends Fragment {

    /**
     * Returns a string resource id, not text.
     */
    public static int getTitle() {
        return R.string.start_new_document;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_file, container, false);
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewDocument(v.getId());
            }
        };
        int[] ids = {R.id.start_new_document_word, R.id.start_new_document_slide, R.id.start_new_document_cell};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(buttonListener);
        }
        return view;
    }

    private void openNewDocument(int id) {
        // An id that matches none of the three buttons leaves type null, and nothing is started.
        String type = null;
        switch (id) {
            case R.id.start_new_document_word:
                type = "word";
                break;
            case R.id.start_new_document_slide:
                type = "slide";
                break;
            case R.id.start_new_document_cell:
                type = "cell";
                break;
        }
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, so a late click is dropped.
        if (type != null && activity != null) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("newDoc", type);
            intent.putExtra("CALLEDFROMSYNAP", true);
            startActivity(intent);
        }
    }
}
