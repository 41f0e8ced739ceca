/*
 * Reads catalogue data at three levels: the malls for the configured client id, the goods in one
 * mall and the props of one goods item. The three methods share one shape. A null callback skips
 * the request entirely. Otherwise the named JSON array in the response is turned into a list of
 * info objects and delivered with the message "succeed". Parse errors are reported as "-1000" and
 * network loss as "-1001", while server failures pass through unchanged.
 */
package com.bradaria.sdkplay.open.usual;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.usual.callback.GoodsCallback;
import com.bradaria.sdkplay.open.usual.callback.MallCallback;
import com.bradaria.sdkplay.open.usual.callback.PropCallback;
import com.bradaria.sdkplay.open.usual.info.GoodsInfo;
import com.bradaria.sdkplay.open.usual.info.MallInfo;
import com.bradaria.sdkplay.open.usual.info.PropInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IIceMall {
    /**
     * 获取商城列表.
     */
    public synchronized static void getMalls(final MallCallback callback){
    	// A null callback means no request is sent at all, since nothing could receive the result.
    	if(callback!=null){
    		ApiRequest.queryMalls(IceConfig.client_id, new HttpUtils.OnRequestCallback() {
    			
    			@Override
    			public void onStart() {
    				
    			}
    			
    			@Override
    			public void onSucc(JSONObject result) {
    				ArrayList<MallInfo> malls = new ArrayList<MallInfo>();
    				try {
    					// If "malls" is absent or not an array, a JSONException is thrown and
    					// reported as "-1000".
    					JSONArray mallArr = result.getJSONArray("malls");
    					if(mallArr!=null&&mallArr.length()>0){
    						for(int i=0;i<mallArr.length();i++){
    							// One malformed element aborts the whole parse: the list built so
    							// far is discarded and the callback gets "-1000".
    							MallInfo mall =new MallInfo(mallArr.getJSONObject(i));
    							malls.add(mall);
    						}
    						
    					}
    					// An empty array is still a success and delivers an empty list.
    					callback.succeed("succeed", malls);
    				} catch (JSONException e) {
    					callback.failed("-1000", e.toString());
    				}
    			}
    			
    			@Override
    			public void onFailed(String errorNo, String errorMsg) {
    				// The server's error number and message are forwarded unchanged.
    				callback.failed(errorNo, errorMsg);
    			}
    			
    			@Override
    			public void onNetworkDisconnect() {
    				callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
    			}
    		});
    	}
    	
    	
    }
    /**
     * 查询商品信息.
     */
    public synchronized static void getGoods(String mallId,final GoodsCallback callback){
    	if(callback!=null){
    		// `mallId` is forwarded to the query as given; it is not checked here.
    		ApiRequest.queryGoods(mallId, new HttpUtils.OnRequestCallback() {
    			
    			@Override
    			public void onStart() {
    				
    			}
    			
    			@Override
    			public void onSucc(JSONObject result) {
    				ArrayList<GoodsInfo> goodss = new ArrayList<GoodsInfo>();
    				try {
    					// The response key here is "goods"; the parsing and error handling match
    					// `getMalls`.
    					JSONArray goodsArr = result.getJSONArray("goods");
    					if(goodsArr!=null&&goodsArr.length()>0){
    						for(int i=0;i<goodsArr.length();i++){
    							GoodsInfo goods =new GoodsInfo(goodsArr.getJSONObject(i));
    							goodss.add(goods);
    						}
    						
    					}
    					callback.succeed("succeed", goodss);
    				} catch (JSONException e) {
    					callback.failed("-1000", e.toString());
    				}
    			}
    			
    			@Override
    			public void onFailed(String errorNo, String errorMsg) {
    				callback.failed(errorNo, errorMsg);
    			}
    			
    			@Override
    			public void onNetworkDisconnect() {
    				callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
    			}
    		});
    	}
    }
    
    /**
     * 查询商品道具信息.
     */
    public synchronized static void getGoodsProps(String goodsId,final PropCallback callback){
    	if(callback!=null){
    		// `goodsId` is forwarded to the query as given; it is not checked here.
    		ApiRequest.queryProps(goodsId, new HttpUtils.OnRequestCallback() {
    			
    			@Override
    			public void onStart() {
    				
    			}
    			
    			@Override
    			public void onSucc(JSONObject result) {
    				ArrayList<PropInfo> props = new ArrayList<PropInfo>();
    				try {
    					// The response key here is "props"; an empty array again yields a
    					// successful empty list.
    					JSONArray propArr = result.getJSONArray("props");
    					if(propArr!=null&&propArr.length()>0){
    						for(int i=0;i<propArr.length();i++){
    							PropInfo prop =new PropInfo(propArr.getJSONObject(i));
    							props.add(prop);
    						}
    						
    					}
    					callback.succeed("succeed", props);
    				} catch (JSONException e) {
    					callback.failed("-1000", e.toString());
    				}
    			}
    			
    			@Override
    			public void onFailed(String errorNo, String errorMsg) {
    				callback.failed(errorNo, errorMsg);
    			}
    			
    			@Override
    			public void onNetworkDisconnect() {
    				callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
    			}
    		});
    	}
    }
    
  
}
