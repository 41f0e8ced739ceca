/*
 * Keeps the logged-in account (id, name and password) and a list of saved accounts in ConfigUtils'
 * config. The list is a JSON array of objects with name, pas and time, and its last entry is the
 * most recent login. Every change loads the list, builds an edited copy and saves it back. Once
 * setPermission(true) has been called, each save also writes names and times to a hidden external
 * file, and a load with no local list reads that file, so restored entries have no password.
 */
package com.bradaria.sdkplay.utils;

import android.os.Environment;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.open.usual.info.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已保存的账号与当前登录账号。
 * 获得外部存储写权限后，账号列表（账号名与登录时间，不含密码）另存一份到外部存储，卸载重装后仍可取回。
 */
public class PasswordUtils {

    private static final String KEY_USER_ID = "login_user_id";
    private static final String KEY_USER_NAME = "login_user_name";
    private static final String KEY_USER_PAS = "login_user_password";
    private static final String KEY_USERS = "saved_users";

    /**
     * Off until setPermission(true) is called; while it is off, external storage is never read or
     * written here.
     */
    private static boolean mPermission = false;

    public static void setPermission(boolean permission) {
        mPermission = permission;
    }

    public static void saveLoginUserId(String userId) {
        ConfigUtils.getConfig().setProperty(KEY_USER_ID, userId);
    }

    public static String getLoginUserId() {
        return ConfigUtils.getConfig().getPropertyAsString(KEY_USER_ID, "");
    }

    public static void saveLoginUser(String name, String pas) {
        ConfigUtils.getConfig().setProperty(KEY_USER_NAME, name);
        ConfigUtils.getConfig().setProperty(KEY_USER_PAS, pas);
    }

    /**
     * Changes only the password; the stored login name stays as it was.
     */
    public static void saveLoginUserPas(String pas) {
        ConfigUtils.getConfig().setProperty(KEY_USER_PAS, pas);
    }

    public static String getLoginUserName() {
        return ConfigUtils.getConfig().getPropertyAsString(KEY_USER_NAME, "");
    }

    public static String getLoginUserPassword() {
        return ConfigUtils.getConfig().getPropertyAsString(KEY_USER_PAS, "");
    }

    /**
     * 保存一个账号，作为最近登录的账号放在列表末尾
     */
    public static void addOneUser(String name, String pas) {
        // Any entry with the same name is removed first, so each name appears once, and re-adding
        // moves it to the end with a new time and password.
        JSONArray users = removeUser(loadUsers(), name);
        // If a put throws, the method returns without saving, so the stored list is unchanged.
        try {
            users.put(new JSONObject().put("name", name).put("pas", pas).put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
            return;
        }
        saveUsers(users);
    }

    /**
     * 当前登录账号改为新的账号名与密码（绑定、修改密码之后）
     */
    public static void modifyUser(String name, String pas) {
        JSONArray users = loadUsers();
        JSONArray kept = new JSONArray();
        JSONObject found = null;
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            String userName = user == null ? "" : user.optString("name");
            // getLoginUserName is read here, so this must run before the new name is stored as the
            // login name, or the old entry will not match. Every entry matching either name folds
            // into the first match, which keeps its time. For example, [a, b, c] with login a and
            // new name c gives [b, c], where the final c is a's entry renamed, with a's time and
            // the new password.
            if (userName.equals(getLoginUserName()) || userName.equals(name)) {
                found = found == null ? user : found;
            } else if (user != null) {
                kept.put(user);
            }
        }
        try {
            // With no match, a new entry stamped with the current time is created; either way the
            // entry goes to the end.
            kept.put(found == null ? new JSONObject().put("time", System.currentTimeMillis()) : found);
            // The last element is the one just added, so the name and password are set on it in
            // place, which also changes the found object.
            kept.optJSONObject(kept.length() - 1).put("name", name).put("pas", pas);
        } catch (JSONException e) {
            return;
        }
        saveUsers(kept);
    }

    public static void deleteUser(String name) {
        // Deleting a name that is not saved rewrites the list unchanged, and also the backup file
        // when permitted.
        saveUsers(removeUser(loadUsers(), name));
    }

    public static List<User> queryUsers() {
        List<User> list = new ArrayList<>();
        JSONArray users = loadUsers();
        for (int i = 0; i < users.length(); i++) {
            JSONObject obj = users.optJSONObject(i);
            // Non-object slots are skipped. Missing fields read as empty strings and a time of 0
            // through optString and optLong, so entries restored from the backup have no password.
            if (obj != null) {
                User user = new User();
                user.setUserName(obj.optString("name"));
                user.setPas(obj.optString("pas"));
                user.setLastLoginTime(obj.optLong("time"));
                list.add(user);
            }
        }
        return list;
    }

    private static JSONArray removeUser(JSONArray users, String name) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            // The name comparison is exact and case-sensitive, and non-object slots are dropped
            // along with the matching name.
            if (user != null && !user.optString("name").equals(name)) {
                kept.put(user);
            }
        }
        return kept;
    }

    private static JSONArray loadUsers() {
        String text = ConfigUtils.getConfig().getPropertyAsString(KEY_USERS, "");
        // The backup is read only when no local list is stored. A saved empty list "[]" still
        // counts as local, so deleting every account does not bring the backup back.
        if (text.equals("") && mPermission) {
            text = readBackup();
        }
        try {
            // Text that is not a JSON array, whether local or from the backup, yields an empty
            // list instead of an error.
            return new JSONArray(text.equals("") ? "[]" : text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void saveUsers(JSONArray users) {
        // The local copy is always written first, so a failed backup write still leaves the full
        // list, passwords included, in the config.
        ConfigUtils.getConfig().setProperty(KEY_USERS, users.toString());
        if (mPermission) {
            try (FileOutputStream out = new FileOutputStream(backupFile())) {
                // 外部存储是共享的：只另存账号名与登录时间，密码只留在本地配置中
                JSONArray names = new JSONArray();
                for (int i = 0; i < users.length(); i++) {
                    // This JSONObject constructor copies only the named keys, so pas is left out
                    // of the backup.
                    names.put(new JSONObject(users.getJSONObject(i), new String[]{"name", "time"}));
                }
                out.write(names.toString().getBytes("UTF-8"));
            } catch (IOException | JSONException e) {
                // 外部存储不可用时只保存在本地配置中
            }
        }
    }

    private static String readBackup() {
        File file = backupFile();
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Reads the file into one buffer sized by its length, using a single read call.
            // Math.max turns the -1 that read returns at end of stream into 0, giving an empty
            // string.
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return new String(data, 0, Math.max(n, 0), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static File backupFile() {
        // Names a dot-prefixed file after the host package at the external storage root, for
        // example ".com.example.game.users", so each game keeps its own list. App.getAppContext
        // must return a context at this point.
        return new File(Environment.getExternalStorageDirectory(), "." + App.getAppContext().getPackageName() + ".users");
    }
}
