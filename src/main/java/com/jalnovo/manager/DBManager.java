/*
 * Keeps one process-wide handle to the local database and caches the signed-in user and the
 * request token read from it. Both caches fill lazily from the first stored row and are then
 * served from memory. userSignIn, saveUser and saveRequestToken2Server write the table and replace
 * the cache, while userSignOut drops the user table and clears it. HttpManager reads the token
 * here to sign requests, and SkipPageManager checks the user here to decide whether login is
 * needed.
 */
package com.jalnovo.manager;

import android.text.TextUtils;

import com.jalnovo.bean.DetailBean;
import com.jalnovo.bean.TokenKeyBean;
import com.jalnovo.db.domain.RequestToken;
import com.jalnovo.db.domain.User;
import com.jalnovo.utils.MyUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 数据库相关的
 */
public class DBManager {
    /**
     * Built eagerly when the class is first used, so MyUtils.getContext() must already return a
     * context at that moment.
     */
    private static DBManager manager = new DBManager();
    private DbUtils dbUtils;

    private DBManager() {
        if (dbUtils == null) {
            // Opens the database named "starLife"; every read and write in this class goes through
            // this one handle.
            dbUtils = DbUtils.create(MyUtils.getContext(), "starLife");
        }
    }

    public static DBManager newInstance() {
        return manager;
    }

    public static DBManager getInstance() {
        return manager;
    }

    /**
     * 返回数据库操作工具
     */
    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * 获取当前的user数据
     */
    private User currentUser;

    public User getCurrentUser() {
        // A null cache triggers a lookup on every call, so while no user row exists each call
        // queries the database again; a DbException is logged and null is returned.
        if (currentUser == null) {
            try {
                currentUser = dbUtils.findFirst(User.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return currentUser;
    }

    public User getUser() {
        return getCurrentUser();
    }

    public User getLoginUser() {
        return getCurrentUser();
    }

    /**
     * 当前用户的AccountID, 未登录时为-1
     */
    public int getAccountId() {
        User user = getCurrentUser();
        // Not signed in gives -1; otherwise the stored string ID is parsed, e.g. "1024" gives
        // 1024.
        return user == null ? -1 : Integer.parseInt(user.getAccountID());
    }

    public int getCurrentAccountId() {
        return getAccountId();
    }

    /**
     * 保存修改后的用户信息
     */
    public void saveUser(User user) {
        try {
            dbUtils.saveOrUpdate(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The cache is replaced even if the write failed, so callers see the new user for the rest
        // of the process.
        currentUser = user;
    }

    /**
     * 获取备份的requestToken
     */
    private RequestToken token;

    public RequestToken getRequestToken() {
        if (token == null) {
            try {
                token = dbUtils.findFirst(RequestToken.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * 将服务器返回的请求Token保存到数据库
     */
    public void saveRequestToken2Server(TokenKeyBean bean) {
        try {
            dbUtils.createTableIfNotExist(RequestToken.class);
            // Deleting all rows before saving keeps at most one token row, which is what findFirst
            // in getRequestToken relies on.
            dbUtils.deleteAll(RequestToken.class);
            RequestToken requestToken = new RequestToken();
            requestToken.setVerifyID(bean.VerifyID);
            // Local time at receipt; HttpManager adds the time elapsed since then to the server
            // time to estimate the server clock later.
            requestToken.setFirestGetTime(System.currentTimeMillis());
            requestToken.setServiceTime(bean.CurTime);
            requestToken.setTimeInterval(bean.TimeInterval);
            requestToken.setMachineNo(bean.MachineNo);
            requestToken.setVerifyKey(bean.VerifyKey);
            dbUtils.save(requestToken);
            // The cache changes only after save succeeds; a failure leaves the previous token in
            // memory.
            token = requestToken;
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登陆之后需要保存当前用户的信息
     * 
     * @param loginType 登陆类型
     */
    public void userSignIn(DetailBean detail, String loginType) {
        try {
            // Needed because userSignOut drops the table, so a later sign-in must recreate it.
            dbUtils.createTableIfNotExist(User.class);
            currentUser = new User();
            currentUser.setAccountID(detail.AccountID);
            currentUser.setAddress(detail.Address);
            currentUser.setEmail(detail.Email);
            String birthDay = detail.BirthDay;
            if(!TextUtils.isEmpty(birthDay)){
                // Keeps only the date part, e.g. "1990-05-01T00:00:00" becomes "1990-05-01"; an
                // empty value leaves the birthday unset.
                currentUser.setBirthDay(birthDay.split("T")[0]);
            }
            // Gender code "0" maps to 女 and "1" to 男; anything else, including null, stores an
            // empty string.
            if ("0".equals(detail.Gender)) {
                currentUser.setGender("女");
            } else if ("1".equals(detail.Gender)) {
                currentUser.setGender("男");
            } else {
                currentUser.setGender("");
            }
            currentUser.setIconPath(detail.IconPath);
            currentUser.setMobil(detail.Mobil);
            currentUser.setNickname(detail.Nickname);
            currentUser.setQq(detail.QQ);
            // 记录登陆方式
            currentUser.setLoginType(loginType);
            dbUtils.save(currentUser);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户退出登陆
     */
    public void userSignOut() {
        try {
            // Dropping the whole table rather than deleting rows removes every stored user along
            // with the schema.
            dbUtils.dropTable(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        currentUser = null;
    }

    /**
     * 登陆后保存用户
     */
    public void saveLogin(DetailBean detail, String loginType) {
        userSignIn(detail, loginType);
    }
}
