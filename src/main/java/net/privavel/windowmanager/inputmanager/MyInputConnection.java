package net.privavel.windowmanager.inputmanager;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class MyInputConnection extends BaseInputConnection {

	private String inputString = "";
	
	private static final boolean DEBUG = false;
	
	public MyInputConnection(View targetView, boolean fullEditor) {
		
		super(targetView, fullEditor);
		System.out.println("MyInputConnection");
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {

	    // Any CharSequence is taken as its text, styled text from an input method included.
	    inputString = inputString + text;

	    // The text is stored here and then still passed to the base class, which applies it to the
	    // editor.
	    return super.commitText(text, newCursorPosition);
	}

}
