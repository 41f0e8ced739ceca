/*
 * Fetches the game's notices and opens one dialog per entry, chosen by the entry's "type". Type 1
 * opens a notice dialog, type 2 opens an update dialog and any other type is skipped. There is no
 * caller callback: parse and server errors are only logged, and a network loss does nothing. Each
 * entry's type is also written into the shared field `IceConfig.noticeType`.
 */
package com.bradaria.sdkplay.open.usual;

import android.content.Context;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.usual.info.GameNoticeInfo;
import com.bradaria.sdkplay.open.usual.info.GameUpdateInfo;
import com.bradaria.sdkplay.view.GameNoticeDialog;
import com.bradaria.sdkplay.view.GameUpdateDialog;
import com.tencent.mm.opensdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IIceNotice {
    
   /**
    *显示公告 弹框.
    */
    public static void showNoticeDialog(final Context context,boolean forceShow){
        // `forceShow` is only forwarded to the query; the response is handled the same way
        // whatever its value.
        ApiRequest.queryNotices(forceShow,new HttpUtils.OnRequestCallback() {
            
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onSucc(JSONObject result) {
                
                try {
                    JSONArray noticeArr = result.getJSONArray("notices");
                    if(noticeArr!=null&&noticeArr.length()>0){
                        Log.e("返回", noticeArr.toString());
                        for(int i=0;i<noticeArr.length();i++){
                            // The shared field is overwritten for each entry, so after the loop it
                            // holds the type of the last entry, e.g. types [1, 2] leave 2.
                            IceConfig.noticeType = noticeArr.getJSONObject(i).getInt("type");
                            // For example, entries with types [1, 2, 3] show a notice dialog, then
                            // an update dialog, and skip the third entry.
                            switch (IceConfig.noticeType) {
                            case 1:
                                GameNoticeInfo notice = new GameNoticeInfo(noticeArr.getJSONObject(i));
                                // Each matching entry opens its own dialog, so several notices
                                // lead to several dialogs shown in turn.
                                GameNoticeDialog dialog = GameNoticeDialog.InitDialog(context).setNotice(notice);
                                dialog.show();
                                break;
                            case 2:
                                GameUpdateInfo update = new GameUpdateInfo(noticeArr.getJSONObject(i));
                                GameUpdateDialog upDialog = GameUpdateDialog.InitDialog(context).setNotice(update);
                                upDialog.show();
                                break;
                            default:
                                break;
                            }
                            
                            
                        }
                        
                        
                        
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop at that entry; dialogs already shown for
                    // earlier entries remain open.
                    Log.w("-1000", e.toString());
                }
                
            }
            
            @Override
            public void onFailed(String errorNo, String errorMsg) {
                // A server failure is only logged, with the error number used as the log tag.
                Log.d(errorNo, errorMsg);
            }
            
            // A network loss produces no log entry and no dialog.
            @Override
            public void onNetworkDisconnect() {
                
            }
        });
        
    }
    
}
