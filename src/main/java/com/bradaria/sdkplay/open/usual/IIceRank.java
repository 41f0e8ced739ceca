/*
 * Provides leaderboard calls: reading a range of ranks, reading the current player's rank, reading
 * that rank together with its neighbours, and submitting a score. Each method does nothing unless
 * a callback is supplied. The three player-bound methods also require an initialised SDK and a
 * logged-in user, and take the user id from `PasswordUtils`. JSON parse errors are reported as
 * "-1000", network loss as "-1001" and server failures pass through unchanged. The methods are
 * synchronized on the class, so calls from different threads dispatch one at a time.
 */
package com.bradaria.sdkplay.open.usual;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.open.usual.callback.BaseCallback;
import com.bradaria.sdkplay.open.usual.callback.IIceUserRangeRank;
import com.bradaria.sdkplay.open.usual.callback.IIceUserRank;
import com.bradaria.sdkplay.open.usual.callback.RankListCallback;
import com.bradaria.sdkplay.open.usual.info.RankListInfo;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IIceRank {
    /**
     * 获取排行榜列表.
     * @param gtId
     *            排行榜唯一id
     * @param start
     *            获取起始排名.
     * @param stop 获取停止的排名.

     * @param isReverse 是否获取数据存储的反转值.
     * @param callback 操作结果回调
     */   
    public synchronized static void getRankList(String gtId, 
                                                int start,
                                                int stop,
                                                String isReverse,
                                                final RankListCallback callback){
        // The range query needs only a callback; it makes no initialisation or login check.
        if(callback!=null){
            // `start`, `stop` and `isReverse` are forwarded untouched. `isReverse` is a String, so
            // whatever text the caller gives is sent.
            ApiRequest.queryRank(gtId, start, stop, isReverse, new HttpUtils.OnRequestCallback() {
                
                @Override
                public void onStart() {
                    
                }
                
                @Override
                public void onSucc(JSONObject result) {
                    ArrayList<RankListInfo> rankList = new ArrayList<RankListInfo>();
                    try {
                        // A missing "ranklist" key or a malformed entry fails with "-1000"; an
                        // empty array succeeds with an empty list.
                        JSONArray rankListArr = result.getJSONArray("ranklist");
                        if(rankListArr!=null&&rankListArr.length()>0){
                            for(int i=0;i<rankListArr.length();i++){
                                RankListInfo rank =new RankListInfo(rankListArr.getJSONObject(i));
                                rankList.add(rank);
                            }
                            
                        }
                        callback.succeed("succeed", rankList);
                    } catch (JSONException e) {
                        callback.failed("-1000", e.toString());
                    }
                }
                
                @Override
                public void onNetworkDisconnect() {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                    
                }
                
                @Override
                public void onFailed(String errorNo, String errorMsg) {
                    callback.failed(errorNo, errorMsg);
                    
                }
            });
            
        }
    }
    
    /**
     * 获取玩家当前的游戏的指定的排名信息.
     */
    public synchronized static void getUserRank(String gtId, String isReverse, final IIceUserRank callback){
            // The callback check comes first, so a null callback skips even the init and login
            // toasts.
            if(callback!=null){
                if (!IceConfig.mIsSDKInit) {
                    UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
                    return;
                }
                if (!ICESDKRequest.isLogined()) {
                    UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
                    return;
                }
                // The rank is looked up for the logged-in user's id, not for an id chosen by the
                // caller.
                ApiRequest.queryUserRank(PasswordUtils.getLoginUserId(), gtId, isReverse, new HttpUtils.OnRequestCallback() {
                    
                    @Override
                    public void onStart() {
                        
                    }
                    
                    @Override
                    public void onSucc(JSONObject result) {
                        RankListInfo rank;
                        try {
                            // The whole response object is parsed as a single `RankListInfo`, not
                            // read from an array.
                            rank = new RankListInfo(result);
                            callback.succeed(rank);
                        } catch (JSONException e) {
                            callback.failed("-1000", e.toString());
                        }
                    }
                    
                    @Override
                    public void onNetworkDisconnect() {
                        callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                        
                    }
                    
                    @Override
                    public void onFailed(String errorNo, String errorMsg) {
                        callback.failed(errorNo, errorMsg);
                        
                    }
                });
                
            }
        }
    
    /**
     * 获取当前玩家名次，以及前后名次的用户的名次排行信息.
     * @param preRank 请求的用户名次前几位.
     * @param nextRank 请求的用户名次后几位.
     * @param gtId 排行榜 id.
     * @param isReverse 是否获取数据存储的反转值.
     * @param callback 操作结果回调
     */
    public synchronized static void getUserRangeRank(int preRank,
                                                     int nextRank,
                                                     String gtId,
                                                     String isReverse,
                                                     final IIceUserRangeRank callback){
            if(callback!=null){
                if (!IceConfig.mIsSDKInit) {
                    UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
                    return;
                }
                if (!ICESDKRequest.isLogined()) {
                    UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
                    return;
                }
                ApiRequest.queryUserRangeRank(preRank,
                                        nextRank,
                                        PasswordUtils.getLoginUserId(),
                                        gtId,isReverse,
                                        new HttpUtils.OnRequestCallback() {
                    
                    @Override
                    public void onStart() {
                        
                    }
                    
                    @Override
                    public void onSucc(JSONObject result) {
                        try {
                            // Both "info_list" and "user_index" are read before any callback, so
                            // if either is missing the result is "-1000" even when the other is
                            // present.
                            JSONArray rankArr = result.getJSONArray("info_list");
                            int index = result.getInt("user_index");
                            // Unlike `getRankList`, an empty neighbour list counts as failure "-1"
                            // with "no data.". For example, with preRank=2 and nextRank=2, an
                            // empty "info_list" still fails.
                            if(rankArr!=null&&rankArr.length()>0){
                                ArrayList<RankListInfo> rankList = new ArrayList<RankListInfo>();
                                for(int i=0;i<rankArr.length();i++){
                                    RankListInfo rank =new RankListInfo(rankArr.getJSONObject(i));
                                    rankList.add(rank);
                                }
                                // `index` is the server's "user_index" as given, not derived from
                                // a position in the list.
                                callback.succeed(index,rankList);
                            }else {
                                callback.failed("-1","no data.");
                            }
                        } catch (JSONException e) {
                            callback.failed("-1000", e.toString());
                        }
                    }
                    
                    @Override
                    public void onNetworkDisconnect() {
                        callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                        
                    }
                    
                    @Override
                    public void onFailed(String errorNo, String errorMsg) {
                        callback.failed(errorNo, errorMsg);
                        
                    }
                });
            }
        }
    
    /**
     * 提交玩家成绩.
     */
    public synchronized static void submitUserScore(String gtId,float score,final BaseCallback callback){
            // As in the other player-bound methods, a null callback returns before the init and
            // login checks.
            if(callback!=null){
                if (!IceConfig.mIsSDKInit) {
                    UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
                    return;
                }
                if (!ICESDKRequest.isLogined()) {
                    UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
                    return;
                }
                RequestParams param = new RequestParams();
                // This request uses the keys "uid", "gtid" and "gid", and the client id is sent as
                // "gid".
                param.put("uid", PasswordUtils.getLoginUserId());
                param.put("gtid", gtId);
                param.put("gid", IceConfig.client_id);       
                // The float is turned into text by concatenation. For example, 12.5f gives "12.5",
                // 3f gives "3.0", and 1.0E7f gives "1.0E7" in scientific form.
                param.put("score", score+"");
                ApiRequest.submitScore(param, new HttpUtils.OnRequestCallback() {
                    
                    @Override
                    public void onStart() {
                        
                    }
                    
                    @Override
                    public void onSucc(JSONObject result) {
                        // The response body is ignored; every success reports the same fixed
                        // strings.
                        callback.succeed("succeed", "submit socre");
                    }
                    
                    @Override
                    public void onNetworkDisconnect() {
                        callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                        
                    }
                    
                    @Override
                    public void onFailed(String errorNo, String errorMsg) {
                        // The server's error number and message are forwarded unchanged.
                        callback.failed(errorNo, errorMsg);
                        
                    }
                });
            }
    }
    
    
}
