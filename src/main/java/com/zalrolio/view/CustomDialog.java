/*
 * One dialog layout serves every kind of dialog in the app: the Builder collects settings, and
 * create inflates dialog_layout, hides each section whose setting was left unset, then wires each
 * button to its listener with the dialog and the platform button constant. The dialog keeps the
 * inflated root, so after create the getters can reach the progress views, and a caller can update
 * a download's bar and percent while the dialog is showing.
 */
package com.zalrolio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrolio.R;

/**
 * The app's dialog: a title with an icon, a message, a download progress bar with its percent and
 * text, a list of items, a loading animation with a text, and two buttons; each part shows only
 * when the Builder sets it.
 */
public class CustomDialog extends Dialog {
	/**
	 * Set only by Builder.create; the getters need it, so a dialog made with the constructor alone
	 * cannot use them.
	 */
	private View root;

	public CustomDialog(Context context) {
		super(context);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set; it removes the platform title bar so the layout's own title row is used.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Returns the bar even when it is hidden; it is visible only after setProgressbar(true).
	 */
	public ProgressBar getProgressbar() {
		return (ProgressBar) root.findViewById(R.id.download_progressbar);
	}

	public TextView getPercent() {
		return (TextView) root.findViewById(R.id.percent);
	}

	public TextView getContent() {
		return (TextView) root.findViewById(R.id.content);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private int icon;
		private boolean progressbar;
		private boolean anim;
		private String animText;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private String[] items;
		private AdapterView.OnItemClickListener itemListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 0 means no icon.
		 */
		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setProgressbar(boolean progressbar) {
			this.progressbar = progressbar;
			return this;
		}

		/** A loading dialog: the animation, with the text under it when there is one. */
		public Builder setAnim(boolean anim, String text) {
			this.anim = anim;
			this.animText = text;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setItem(String[] items, AdapterView.OnItemClickListener listener) {
			this.items = items;
			itemListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View root = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
			dialog.root = root;

			// The title row shows when either a title or an icon is set, so an icon alone still
			// gets a row.
			show(root, R.id.title_layout, title != null || icon != 0);
			((TextView) root.findViewById(R.id.title)).setText(title);
			ImageView iconView = (ImageView) root.findViewById(R.id.icon);
			show(iconView, 0, icon != 0);
			if (icon != 0) {
				iconView.setImageResource(icon);
			}
			// The divider follows the title only: an icon without a title gets no line under it.
			show(root, R.id.dialog_line, title != null);

			TextView messageView = (TextView) root.findViewById(R.id.message);
			show(messageView, 0, message != null);
			messageView.setText(message);
			// Bar, percent and content show or hide together; their values come later through the
			// dialog's getters.
			show(root, R.id.download_progressbar, progressbar);
			show(root, R.id.percent, progressbar);
			show(root, R.id.content, progressbar);

			ListView list = (ListView) root.findViewById(R.id.item);
			show(list, 0, items != null);
			if (items != null) {
				list.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_item_layout, R.id.item_textview, items));
				// The listener gets the list's own click arguments and is not given the dialog, so
				// it must dismiss it some other way.
				list.setOnItemClickListener(itemListener);
			}

			show(root, R.id.anim_layout, anim);
			TextView animTextView = (TextView) root.findViewById(R.id.anim_text);
			// A null text hides the text view, leaving the animation on its own.
			show(animTextView, 0, animText != null);
			animTextView.setText(animText);

			// The footer hides only when neither button has text; each button also hides on its
			// own below.
			show(root, R.id.footer, positiveText != null || negativeText != null);
			button(dialog, root, R.id.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			button(dialog, root, R.id.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);

			// Set last, so every section is already shown or hidden when the dialog appears.
			dialog.setContentView(root);
			return dialog;
		}

		private static void button(final CustomDialog dialog, View root, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) root.findViewById(id);
			show(button, 0, text != null);
			button.setText(text);
			// A click never dismisses the dialog by itself; the listener decides, and a button
			// with text but no listener does nothing.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can tell
						// the two buttons apart.
						listener.onClick(dialog, which);
					}
				}
			});
		}

		/** Shows or hides the view, or the child with the id when the id is not 0. */
		private static void show(View view, int id, boolean shown) {
			// Every id passed must exist in dialog_layout, because findViewById gives null for a
			// missing one.
			View target = id == 0 ? view : view.findViewById(id);
			target.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
}
