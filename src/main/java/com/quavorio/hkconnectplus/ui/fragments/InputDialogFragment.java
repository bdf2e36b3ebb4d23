/*
 * Two-button dialog that returns the user's choice to its target fragment through onActivityResult
 * with the target request code, then closes itself. The quit button sends RESULT_OK and the
 * continue button sends RESULT_CANCELED. Callers must set a target fragment before showing it,
 * since both handlers call getTargetFragment() without a check.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;

public class InputDialogFragment extends DialogFragment {
	private TextView quitTextView, continueTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.input_dialog_fragment, container,
				false);
		// A color of 0 makes the window background fully transparent, so only the layout draws.
		// Touches outside do not dismiss the dialog, so the user must press one of the two
		// buttons.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(false);
		quitTextView = view.findViewById(R.id.quit_textview);
		quitTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, null);
				InputDialogFragment.this.dismiss();

			}
		});
		continueTextView = view.findViewById(R.id.continue_textview);
		continueTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_CANCELED, null);
				InputDialogFragment.this.dismiss();

			}
		});
		return view;
	}

	@Override
	public Dialog getDialog() {
		return super.getDialog();
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

}
