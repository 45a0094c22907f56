/*
 * Builds an SMB account form in code and passes what the user typed to callers through two
 * listener interfaces. NewSmbDlg lays out five text fields and a check box, shows the dialog as
 * soon as it is constructed, and reads every field only when OK is pressed. Because of that,
 * setParameters and the listener setters take effect if they are called any time before OK is
 * pressed.
 */
package obbetra.filexpertcore.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FunctionDialog {

	public interface OnSmbInfoListener {
		/**
		 * The anonymous value arrives as the string "true" or "false", built from the check box.
		 */
		void getUserInfo(String domainName, String serverAddress, String account, String passWord, String byName,
				String anonymous);
	}

	public interface OnReEditListener {
		/**
		 * orgName is the display name that setParameters was given. When the dialog is used for a
		 * new account, orgName and catalog are both null.
		 */
		void getReEditUserInfo(String orgName, String domainName, String serverAddress, String currentAddress,
				String catalog, String user, String passWord, String byName, String anonymousString);
	}

	/**
	 * The SMB account dialog, shown as soon as it is made: domain, server address, account,
	 * password, display name and an anonymous check box. OK hands the fields to the re-edit
	 * listener, if any, then to the account listener; Cancel closes the screen. Each field's tag
	 * is its name.
	 */
	public static class NewSmbDlg {
		private final Context context;
		/**
		 * The fields are created in this order, and that is also the order they appear in the
		 * vertical layout.
		 */
		private final EditText domain, server, account, password, byName;
		private final CheckBox anonymous;
		/**
		 * Both listeners stay null until they are set, and submit skips any listener that is still
		 * null.
		 */
		private OnSmbInfoListener smbListener;
		private OnReEditListener reEditListener;
		/**
		 * Only setParameters sets these two fields. They are passed on unchanged to the re-edit
		 * listener.
		 */
		private String orgName;
		private String catalog;

		public NewSmbDlg(Context context, int type) {
			this.context = context;
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			domain = field(layout, "domain");
			server = field(layout, "server");
			account = field(layout, "account");
			password = field(layout, "password");
			// Combining the text class with the password variation masks the typed characters.
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			byName = field(layout, "name");
			anonymous = new CheckBox(context);
			anonymous.setText("anonymous");
			anonymous.setTag("anonymous");
			layout.addView(anonymous);
			// setCancelable(false) stops Back and outside touches from closing the dialog, so it
			// closes only through OK or Cancel.
			new AlertDialog.Builder(context).setTitle("SMB").setView(layout)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							submit();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						// This cast requires the dialog to be built with an Activity as its
						// context. With any other context, Cancel throws ClassCastException.
						public void onClick(DialogInterface dialog, int which) {
							((Activity) NewSmbDlg.this.context).finish();
						}
					}).setCancelable(false).show();
		}

		private EditText field(LinearLayout layout, String name) {
			EditText text = new EditText(context);
			text.setHint(name);
			text.setTag(name);
			layout.addView(text);
			return text;
		}

		private void submit() {
			// The check box state is turned into the text "true" or "false" once, and both
			// listeners get that same string.
			String anonymousString = String.valueOf(anonymous.isChecked());
			// When both listeners are set, the re-edit listener is called first. The server field
			// fills both its server address and its current address.
			if (reEditListener != null)
				reEditListener.getReEditUserInfo(orgName, text(domain), text(server), text(server), catalog,
						text(account), text(password), text(byName), anonymousString);
			if (smbListener != null)
				smbListener.getUserInfo(text(domain), text(server), text(account), text(password), text(byName),
						anonymousString);
		}

		private static String text(EditText field) {
			return field.getText().toString();
		}

		public void setSmbListener(OnSmbInfoListener listener) {
			smbListener = listener;
		}

		public void setReEditListener(OnReEditListener listener) {
			reEditListener = listener;
		}

		/** Fills the dialog from a saved account; the port and the mode are the FTP dialog's. */
		public void setParameters(int type, String domainName, String serverAddress, int port, String user,
				String passWord, boolean isAnonymous, String name, String catalogName, String encoding, int mode) {
			// The saved name is stored as orgName and is also shown in the editable name field.
			// The user can change the field, but orgName keeps the original value.
			orgName = name;
			catalog = catalogName;
			domain.setText(domainName);
			server.setText(serverAddress);
			account.setText(user);
			password.setText(passWord);
			byName.setText(name);
			anonymous.setChecked(isAnonymous);
		}
	}
}
