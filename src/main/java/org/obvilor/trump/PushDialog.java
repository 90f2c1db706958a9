/*
 * Builds an alert dialog that shows a push message with up to three buttons. Each button gets an
 * OnButtonClick that either dismisses the dialog or opens the button's url.
 */
package org.obvilor.trump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PushDialog extends AlertDialog.Builder{
	Activity act;
	
	public PushDialog(Activity context, String messageText, TalkzToolkit.ParsedButton button1, TalkzToolkit.ParsedButton button2, TalkzToolkit.ParsedButton button3) {
		super(context);
		act=context;
		setMessage(messageText);
		// Buttons fill in order: button2 appears only with button1, and button3 only with button2.
		// button1 and button3 trade the negative and positive slots depending on
		// Utils.hasIceCreamSandwich(), while button2 always takes the neutral slot.
		if(button1!=null){
			if(Utils.hasIceCreamSandwich()){
				setNegativeButton(button1.text, new OnButtonClick(button1, 1));
			} else {
				setPositiveButton(button1.text, new OnButtonClick(button1, 1));
			}
			if(button2!=null){
				setNeutralButton(button2.text, new OnButtonClick(button2, 2));
				if(button3!=null){
					if(Utils.hasIceCreamSandwich()){
						setPositiveButton(button3.text, new OnButtonClick(button3, 3));
					} else {
						setNegativeButton(button3.text, new OnButtonClick(button3, 3));
					}
				}
			}
		}
	}
	
	private class OnButtonClick implements DialogInterface.OnClickListener{
		TalkzToolkit.ParsedButton data;
		int buttonNum;
		public OnButtonClick(TalkzToolkit.ParsedButton button, int buttonNum){
			data = button;
			this.buttonNum=buttonNum;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(data.dismiss){
				dialog.dismiss();
			} else {
				// Try to start the action link as the user demands.
				Uri uri = Uri.parse(data.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The link opens only if some activity can handle it, so an unhandled url does
				// nothing instead of throwing ActivityNotFoundException.
				if (act.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
					act.startActivity(intent);
				}
			}
		}
	}
}
