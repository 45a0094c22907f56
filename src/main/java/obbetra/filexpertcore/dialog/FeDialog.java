package obbetra.filexpertcore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class FeDialog {
	private final Context context;

	public FeDialog(Context context) {
		this.context = context;
	}

	/** A dialog with a spinning progress bar, shown while work runs. */
	public Dialog createWaitingDialog() {
		// Returned unshown, so the caller decides when to show it and when to dismiss it.
		Dialog dialog = new Dialog(context);
		dialog.setContentView(new ProgressBar(context));
		return dialog;
	}
}
