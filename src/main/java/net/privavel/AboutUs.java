/*
 * Builds an About dialog whose view is inflated from a layout and filled with fixed credit
 * strings, and reports cancellation to a listener set through setOnCallBackListener. show() builds
 * the builder, view and dialog on its first call and reshows that same dialog afterwards. The
 * listener is read only when a cancel happens, so it can be set before or after the first show().
 */
package net.privavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privavel.ezpuzzlegame.R;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

public class AboutUs {
	public static final int ADVIEW_ID = 1000;

	/**
	 * Value passed to the listener's onCallBack when the dialog is cancelled, so a shared receiver
	 * can tell this event apart from others.
	 */
	public static final int ABOUT_ON_CANCEL_DIALOG = 124291391;

	private static final String YEAR = "2013";
	private static final String COPYRIGHT = "\n"
			+ (char) 169
			+ YEAR
			+ " Acme Games. All rights reserved.";
	private static final String PROGRAM = "\nProgram : Acme Games";
	private static final String PICTURE = "Picture : Acme Games";
	private static final String MUSIC = "Music : music-one.example";
	private static final String SOUND = "Sound : sound-one.example" + "\n"
			+ " & sound-two.example/m2/";
	private static final String WEB = "Web : http://www.acme-games.example";
	private static final String EMAIL = "Email : service@acme-games.example";

	private AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;
	private LinearLayout mAboutUsLayout;
	private Activity mActivity;

	private IOnCallBackListener mListener;

	public AboutUs(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Each call inflates a new view tree with no parent, so the layout root's params are not
	 * applied against a container. The Linkify calls must follow setText, because they turn the
	 * URL and address text already set into clickable spans.
	 */
	public LinearLayout getLayout(Activity activity) {
		LinearLayout atboutUsLayout;
		atboutUsLayout = (LinearLayout) LayoutInflater.from(
				activity.getBaseContext()).inflate(R.layout.about, null);
		TextView app = (TextView) atboutUsLayout.findViewById(R.id.app);
		TextView program = (TextView) atboutUsLayout.findViewById(R.id.program);
		TextView picture = (TextView) atboutUsLayout.findViewById(R.id.picture);
		TextView music = (TextView) atboutUsLayout.findViewById(R.id.music);
		TextView sound = (TextView) atboutUsLayout.findViewById(R.id.sound);
		TextView web = (TextView) atboutUsLayout.findViewById(R.id.web);
		TextView mail = (TextView) atboutUsLayout.findViewById(R.id.mail);
		TextView copyright = (TextView) atboutUsLayout
				.findViewById(R.id.copyright);
	
		app.setText(R.string.app_name);
		program.setText(PROGRAM);
		picture.setText(PICTURE);
		music.setText(MUSIC);
		sound.setText(SOUND);
		web.setText(WEB);
		mail.setText(EMAIL);
		copyright.setText(COPYRIGHT);

		Linkify.addLinks(web, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(mail, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		return atboutUsLayout;
	};

	public void setOnCallBackListener(IOnCallBackListener Listener) {
		mListener = Listener;
	}

	/**
	 * Guarded by mBuilder so the layout is inflated and the builder configured only once, however
	 * often it is called.
	 */
	public void createMenuDialog() {
		if (mBuilder == null) {
			mAboutUsLayout = getLayout(mActivity);
			mBuilder = new AlertDialog.Builder(mActivity);
			mBuilder.setView(mAboutUsLayout).setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mListener != null) {
								mListener.onCallBack(ABOUT_ON_CANCEL_DIALOG);
							}
						}
					});
		}
	}

	/**
	 * The first call builds and shows the dialog; later calls reshow the kept dialog with the same
	 * view instead of building a new one.
	 */
	public void show() {
		if (mDialog == null) {
			createMenuDialog();
			mDialog = mBuilder.show();
			// Being cancelable lets back or outside touches cancel the dialog, which runs the
			// onCancel callback above.
			mDialog.setCancelable(true);
		} else {
			mDialog.show();
		}
	}
}
