/*
 * Gathers every SDK callback into one map keyed by event name, so a single object can be passed to
 * any API and polled from the test thread. Each callback method, whatever its interface, calls on
 * with its event name and arguments. All the succeed overloads share the key "succeed", so the
 * argument types there depend on the API that was called. A repeated event replaces the earlier
 * arguments.
 */
package com.bradaria.sdkplay;

import com.bradaria.sdkplay.open.api.callback.Callback;
import com.bradaria.sdkplay.open.usual.callback.AlmanacCallback;
import com.bradaria.sdkplay.open.usual.callback.BaseCallback;
import com.bradaria.sdkplay.open.usual.callback.BindCallback;
import com.bradaria.sdkplay.open.usual.callback.GiftCallback;
import com.bradaria.sdkplay.open.usual.callback.ICheckNewReward;
import com.bradaria.sdkplay.open.usual.callback.IIceModifyNickname;
import com.bradaria.sdkplay.open.usual.callback.IIceQueryPaid;
import com.bradaria.sdkplay.open.usual.callback.IIceServerTime;
import com.bradaria.sdkplay.open.usual.callback.IIceUserRangeRank;
import com.bradaria.sdkplay.open.usual.callback.IIceUserRank;
import com.bradaria.sdkplay.open.usual.callback.LoginCallback;
import com.bradaria.sdkplay.open.usual.callback.PayCallback;
import com.bradaria.sdkplay.open.usual.callback.QueryOrderCallback;
import com.bradaria.sdkplay.open.usual.callback.RewardCallback;
import com.bradaria.sdkplay.open.usual.info.OrderInfo;
import com.bradaria.sdkplay.open.usual.info.PropInfo;
import com.bradaria.sdkplay.open.usual.info.RankListInfo;
import com.bradaria.sdkplay.open.usual.info.RewardInfo;
import com.bradaria.sdkplay.open.usual.info.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Records what the SDK answers on any of its callbacks: each event's name and its last arguments. */
public class Recorder implements LoginCallback, BindCallback, PayCallback, com.bradaria.sdkplay.open.api.callback.PayCallback,
        Callback, BaseCallback, IIceModifyNickname, GiftCallback, QueryOrderCallback, IIceQueryPaid, IIceServerTime,
        RewardCallback, ICheckNewReward, AlmanacCallback, IIceUserRank, IIceUserRangeRank {

    /**
     * A concurrent map, because answers may arrive on other threads while await polls has on the
     * test thread; an event missing from the map has not fired yet.
     */
    private final Map<String, Object[]> events = new ConcurrentHashMap<>();

    /**
     * Replaces any earlier arguments for the event, so get returns the newest; a call with no
     * arguments stores an empty array.
     */
    public void on(String event, Object... args) {
        events.put(event, args);
    }

    public boolean has(String event) {
        return events.containsKey(event);
    }

    public Object[] get(String event) {
        return events.get(event);
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException where the value is
     * used. The event must already be recorded, or indexing the null array throws
     * NullPointerException. An event stored with no arguments, such as closed(), throws
     * ArrayIndexOutOfBoundsException.
     */
    public <T> T first(String event) {
        @SuppressWarnings("unchecked")
        T value = (T) events.get(event)[0];
        return value;
    }

    /**
     * The arguments of failed, error number then message, or null if it never fired.
     */
    public Object[] failure() {
        return events.get("failed");
    }

    /**
     * Login answers store the User as the second argument, which loggedIn reads from
     * get("succeed").
     */
    public void succeed(String info, User user) { on("succeed", info, user); }
    public void failed(String errorNo, String errorMsg) { on("failed", errorNo, errorMsg); }
    public void canceled(String errorNo, String errorMsg) { on("canceled", errorNo, errorMsg); }
    public void orderCreated(String order) { on("orderCreated", order); }
    public void succeed(String first, String second) { on("succeed", first, second); }
    public void succeed(String order) { on("succeed", order); }
    public void succeed(JSONObject object) { on("succeed", object); }
    public void succeed() { on("succeed"); }
    public void closed() { on("closed"); }
    public void closed(String info, String msg) { on("closed", info, msg); }
    public void succeed(List<PropInfo> props) { on("succeed", props); }
    public void succeed(ArrayList<String> list) { on("succeed", list); }
    /**
     * Recorded under succeed, so tests read the OrderInfo with first("succeed").
     */
    public void secceed(OrderInfo order) { on("succeed", order); }
    public void succeed(long time) { on("succeed", time); }
    /**
     * gainReward is its own event, kept apart from succeed.
     */
    public void gainReward(String info, ArrayList<PropInfo> props) { on("gainReward", info, props); }
    public void succeed(RewardInfo reward) { on("succeed", reward); }
    public void succeed(String almanacUrl, List<PropInfo> props) { on("succeed", almanacUrl, props); }
    public void succeed(RankListInfo rank) { on("succeed", rank); }
    public void succeed(int index, ArrayList<RankListInfo> lists) { on("succeed", index, lists); }
}
