/*
 * Public facade for cloud saves, the mall, leaderboards, rewards, gift codes and notices: each
 * method forwards its arguments unchanged to one Vo class and adds no logic of its own, so
 * validation, parameter building and result mapping happen in the Vo layer.
 */
package com.bradaria.sdkplay.open.api;

import com.bradaria.sdkplay.net.vo.CloudArchiveVo;
import com.bradaria.sdkplay.net.vo.GiftExchangeVo;
import com.bradaria.sdkplay.net.vo.MallVo;
import com.bradaria.sdkplay.net.vo.NoticeVo;
import com.bradaria.sdkplay.net.vo.RankVo;
import com.bradaria.sdkplay.net.vo.RewardVo;
import com.bradaria.sdkplay.open.api.callback.Callback;

public final class WeakNetworkHelper {
    
    public static void createCloudArchive(String userId,String data,final Callback callback){
    	CloudArchiveVo.createCloud(userId, data, callback);
    }
    	   
    public static void getCloudArchive(String userId,final Callback callback){
    	CloudArchiveVo.getCloud(userId,callback);
    }
    public static void getMalls(final Callback callback) {
    	MallVo.getMallsVo(callback);
    }
    
    
    public static void getGoods(String mallId,final Callback callback) {
    	MallVo.getGoodsVo(mallId, callback);
    }
    
    
    public static void getGoodsProps(String goodsId,final Callback callback){
    	MallVo.getGoodsPropsVo(goodsId, callback);
    }
    
    /**
     * RankVo throws IllegalArgumentException for a null callback, so that check reaches callers of
     * these leaderboard methods synchronously.
     */
    public static void getRankList(String gtId,int start,int stop,String isReverse,final Callback callback){
    	RankVo.getRankListVo(gtId, start, stop, isReverse, callback);
    }
    
    public static void getUserRank(String userId, String gtId, String isReverse, final Callback callback){
    	RankVo.getUserRankVo(userId, gtId, isReverse, callback);
    }
    
    
    /**
     * The game id is not a parameter here; RankVo fills it from IceConfig.client_id.
     */
    public static void submitUserScore(String userId,String gtId,float score, final Callback callback) { 
    	RankVo.submitUserScoreVo(userId, gtId, score, callback);	
    }
    
    /**
     * The reward methods share RewardVo's null-callback check, and the list and new-reward calls
     * are scoped to the game through IceConfig.client_id.
     */
    public static void requestRewardList ( String userId,final Callback callback ){
    	RewardVo.getRewardListVo(userId, callback);
    }
    
    public static void gainReward (String userId, String rewardId, final Callback callback){
    	RewardVo.gainReward(userId, rewardId, callback);
    }
    
    /**
     * isChange travels to the server as the text "true" or "false".
     */
    public static void checkNewReward (boolean isChange, String userId, final Callback callback){
    	RewardVo.checkNewRewardNoDialog(isChange, userId, callback);
    }
    
    public static void queryAlmanac (String date, final Callback callback){
    	RewardVo.queryAlmanacVo(date, callback);
    }
    
    public static void giftExchange (String userId, String giftCode, final Callback callback){
    	GiftExchangeVo.giftExchangeVo(userId, giftCode, callback);
    }
    
    public static void getNoticeContent (boolean forceShow,final Callback callback){
    	NoticeVo.getNoticeVo(forceShow, callback);
    }
    
}
