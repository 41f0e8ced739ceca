/*
 * Opens GiftCodeDialog with the caller's GiftCallback attached; no init or login check happens
 * first.
 */
package com.bradaria.sdkplay.open.usual;

import android.content.Context;

import com.bradaria.sdkplay.open.usual.callback.GiftCallback;
import com.bradaria.sdkplay.view.GiftCodeDialog;

public class IIceGiftExchange{
	public static void giftExchange(Context context, GiftCallback callback) {
		GiftCodeDialog dialog=GiftCodeDialog.InitDialog(context).setGiftCallback(callback);
		dialog.show();

	}
	
}
