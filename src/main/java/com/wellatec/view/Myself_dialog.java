package com.wellatec.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.ihome.mobile.release.R;

/**
 * The C-cash password dialog: a password field, a line for the card service's message and up to
 * four buttons. Build it with Builder; create() makes the dialog and fills edtext and errortext.
 */
public class Myself_dialog extends Dialog {

	public Myself_dialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		private final String[] texts = new String[4];
		private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[4];
		/** The password typed in the dialog made last. */
		public EditText edtext;
		/** Where the screen shows the card service's answer. */
		public TextView errortext;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setbutton1(String text, DialogInterface.OnClickListener listener) {
			return set(0, text, listener);
		}

		public Builder setbutton2(String text, DialogInterface.OnClickListener listener) {
			return set(1, text, listener);
		}

		public Builder setbutton3(String text, DialogInterface.OnClickListener listener) {
			return set(2, text, listener);
		}

		public Builder setbutton4(String text, DialogInterface.OnClickListener listener) {
			return set(3, text, listener);
		}

		private Builder set(int i, String text, DialogInterface.OnClickListener listener) {
			texts[i] = text;
			listeners[i] = listener;
			return this;
		}

		/**
		 * Buttons 1 and 2 keep the layout's words (取消, 確定) when given an empty text; buttons 3
		 * and 4 show only when given a text.
		 */
		public Myself_dialog create() {
			final Myself_dialog dialog = new Myself_dialog(context);
			dialog.setContentView(R.layout.myself_dialog);
			edtext = (EditText) dialog.findViewById(R.id.myself_dialog_password);
			errortext = (TextView) dialog.findViewById(R.id.myself_dialog_error);
			int[] ids = {R.id.myself_dialog_button1, R.id.myself_dialog_button2, R.id.myself_dialog_button3,
					R.id.myself_dialog_button4};
			for (int i = 0; i < 4; i++) {
				final int which = i;
				Button button = (Button) dialog.findViewById(ids[i]);
				if (texts[i] != null && texts[i].length() > 0) {
					button.setText(texts[i]);
					button.setVisibility(View.VISIBLE);
				}
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listeners[which] != null) {
							listeners[which].onClick(dialog, which);
						}
					}
				});
			}
			return dialog;
		}
	}
}
