package net.privavel.ezpuzzlegame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.privavel.windowmanager.wminterface.IOnCallBackListener;

/**
 * Shows the game's news, a text that ships in the assets, in a scrolling view. Back returns.
 */
public class NewsActivity extends Activity {
	private static final boolean DEBUG = false;
	private static final String TAG = "===NewsActivity===";
	private static final String NEWS_FILE = "news.txt";

	/**
	 * The news ships with the app, so it is ready at once: the listener is called back here, with
	 * the news file's name.
	 */
	public static void getNews(IOnCallBackListener listener) {
		// Called synchronously, before getNews returns.
		listener.onCallBack(NEWS_FILE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(readNews());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	private String readNews() {
		StringBuilder news = new StringBuilder();
		try {
			// Decoded as UTF-8 whatever the device's default charset is.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(NEWS_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line ends, so each line gets '\n' back. Non-empty news therefore
				// always ends with one.
				news.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a read failure the text read so far is shown; a missing file gives an empty view.
		return news.toString();
	}
}
