/*
 * Hosts the style editor: once its view exists, it adds a new StyleEditorMainFragment into the
 * stype_editor_main container through its child fragment manager. Tapping the container's
 * background removes this fragment from the activity's support fragment manager, which closes the
 * whole editor.
 */
package com.quatenix.office.styleeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenix.office.R;
import com.quatenix.office.utils.Util;

public class ContainerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.style_editor_container, container, false);

		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The removal goes through the activity's manager, so this fragment must have been
				// added there.
				getActivity().getSupportFragmentManager().beginTransaction().remove(ContainerFragment.this).commit();
			}
		});

		Util.disableMultiTouchViews((ViewGroup)root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each new view gets a new main fragment.
		StyleEditorMainFragment frag = new StyleEditorMainFragment();
		getChildFragmentManager().beginTransaction().add(R.id.stype_editor_main, frag).commit();
	}

	public void backButtonPressed(){}
}
