/*
 * Keeps a per-friend local chat store in step with the server. It pulls messages newer than the
 * latest stored msg_id, saves them, and fetches their media through DownloadTask on a shared
 * thread pool. It also sends outgoing messages, uploading a file first when there is one. Outgoing
 * rows are stored without a msg_id and are matched by path, or by time and text, when the send
 * result arrives. The instance, its context, the upload token and one SendMessageListener live in
 * static fields, so getManager must run before any other call, including the static deleteMessage.
 */
package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.FileApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AmrManager {

    /**
     * The single shared instance, created lazily under a class lock in getManager.
     */
    private static AmrManager sManager;
    /**
     * Set only by the first getManager call; every database wrapper in this class, static methods
     * included, is opened with this context.
     */
    private static Context mContext;

    /**
     * Holds the last token returned by GET_QINIU_TOKEN; the same value is also stored in Hawk
     * under "uptoken".
     */
    private static String token = "";
    private ExecutorService mExecutor;
    private Handler mHandler;
    /**
     * Static and shared by every callback; setSendMessageListener replaces it, so only the most
     * recent listener is notified.
     */
    private static SendMessageListener sml;

    /**
     * Downloads keyed by URL, so a URL that is already queued does not get a second task until
     * removeDownloadTask drops its entry.
     */
    private HashMap<String, DownloadTask> mTaskMap = new HashMap<String, DownloadTask>();

    private AmrManager(Context context) {
        mContext = context;
        mExecutor = Executors.newCachedThreadPool();
        // Both branches bind the handler to the main looper: on the main thread the no-argument
        // constructor picks up the current looper, and off it the looper is passed explicitly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mHandler = new Handler();
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void setSendMessageListener(SendMessageListener sml) {
        this.sml = sml;
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static AmrManager getManager(Context context) {
        if (sManager == null) {
            synchronized (AmrManager.class) {
                if (sManager == null) {
                    sManager = new AmrManager(context);
                }
            }
        }
        return sManager;
    }

    public void getChatMsgList(String friendId) {
        User user = App.getUser(mContext);
        // A friendId of "0" is skipped, as is a call with no logged-in user.
        if ((user == null) || "0".equals(friendId)) {
            return;
        }

        String lastMsgId = queryFriendLastMsgId(String.valueOf(user.getId()), String.valueOf(friendId));
        // Requests up to 100 messages on page 1 after lastMsgId; gen3 false makes the callback
        // treat every returned message as type 1.
        SWHttpApi.getChatList(new GetChatListCallback(this, String.valueOf(user.getId()), friendId, false), user.getId(), StringUtil.toLong(friendId, 0L), lastMsgId, 100, 1);
    }

    public void getChatMsgList2(String friendId) {
        User user = App.getUser(mContext);
        if ((user == null) || "0".equals(friendId)) {
            return;
        }
        String lastMsgId = queryFriendLastMsgId(String.valueOf(user.getId()), String.valueOf(friendId));
        // Same flow through getChatList2, except gen3 true keeps the message types the server
        // sends.
        SWHttpApi.getChatList2(new GetChatListCallback(this, String.valueOf(user.getId()), friendId, true), user.getId(), StringUtil.toLong(friendId, 0L), lastMsgId);
    }

    /**
     * 获取朋友的未接收消息的数量
     *
     * @param myId
     *            userId
     * @param friendId
     *            voiceId
     */
    public long countUnreadMsg(String myId, String friendId) {

        ChatDatabase wrapper = ChatDbFactory.createDbWrapper(mContext, myId, friendId);
        // Counts rows in state 3, which updateInMessageById writes once a downloaded non-type-6
        // file has its path stored.
        Cursor cursor = wrapper.query(new String[] { "msg_id" }, "state=?", new String[] { "3" }, null, null);

        int c = cursor.getCount();
        cursor.close();
        return c;
    }

    /**
     * 获取朋友最新数据库最后的消息id
     *
     * @param myId
     *            userId
     * @param friendId
     *            voiceId
     */
    private String queryFriendLastMsgId(String myId, String friendId) {

        String msgId = null;
        ChatDatabase wrapper = ChatDbFactory.createDbWrapper(mContext, myId, friendId);
        // The limit rides in the order clause, and only the first row is read, so this is the
        // msg_id with the latest time. Rows still sending or failed have no msg_id and are skipped.
        Cursor cursor = wrapper.query(new String[] { "msg_id" }, "msg_id is not null", null, "time DESC limit 2", null);
        while (cursor.moveToNext()) {
            msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            break;
        }
        cursor.close();
        // An empty store, or one where no row has a msg_id yet, gives "" rather than null.
        return ((msgId == null) ? "" : msgId);
    }

    public void download(ChatMsgBean bean) {

        if (bean == null || TextUtils.isEmpty(bean.getUrl())) {
            return;
        }
        // A non-empty path means a row with this msg_id already points at a file that exists on
        // disk.
        String path = checkFileExists(bean);
        if (StringUtil.isEmpty(path)) {
            DownloadTask task = mTaskMap.get(bean.getUrl());
            // A URL that is already in the map is not queued again; a new task runs on the cached
            // pool and is recorded under its URL.
            if (task == null) {
                task = new DownloadTask(bean, mHandler, sManager);
                mExecutor.submit(task);
                mTaskMap.put(bean.getUrl(), task);
            }
        } else {
            int duration = 0;
            try {
                // The duration is passed on as the bean's length; updateInMessageById divides it
                // by 1000 and rounds up. An IOException leaves it at 0.
                duration = (int) AmrRecorder.getAmrDuration(new File(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            bean.setLength(duration);
            // 如果本地发现文件已经下载，那么不需要重新下载，直接更新状态
            LogUtils.e("文件已经下载，不需要重新下载，直接更新状态");
            updateInMessageById(bean);
        }
    }

    private String checkFileExists(ChatMsgBean bean) {
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (mDatabase == null)
            return null;
        String path = "";

        // Only the first matching row is read, even if several rows share this msg_id.
        Cursor cursor = mDatabase.query(new String[] { "_id", "path" }, "msg_id = ?", new String[] { bean.getMessageId() }, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
                break;
            }
            cursor.close();
        }

        // Null covers three cases: no row, an empty path, or a path whose file no longer exists.
        // download then fetches the file again.
        if (TextUtils.isEmpty(path))
            return null;
        File file = new File(path);
        if (!file.exists())
            return null;

        return path;
    }

    public void uploadAmr(ChatMsgBean bean, boolean android, boolean isSendSaveToDb) {
        // When the caller has already stored the row (isSendSaveToDb true), no second row is
        // inserted for the same message.
        if (!isSendSaveToDb) {
            saveOutMessageToDb(bean);
        }
        if (sml != null) {
            sml.onSendMessage();
        }
        // The local path is passed for both arguments; SendFileCallback sends the chat message
        // only after the upload succeeds.
        FileApi.uploadFileAsync(new SendFileCallback(bean, android), bean.getPath(), bean.getPath());
    }

    public void uploadExpre(ChatMsgBean bean, boolean android, boolean isSendSaveToDb) {
        if (!isSendSaveToDb) {
            saveOutMessageToDb(bean);
        }
        if (sml != null) {
            sml.onSendMessage();
        }
        // These messages carry no file, so they go straight to the send endpoint; android picks
        // sendChatMsg2 over sendChatMsg.
        if (android) {
            SWHttpApi.sendChatMsg2(new SendChatMsgCallback(sManager, bean, true), bean);
        } else {
            SWHttpApi.sendChatMsg(new SendChatMsgCallback(sManager, bean, false), bean);
        }
    }

    private boolean saveOutMessageToDb(ChatMsgBean bean) {
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (mDatabase == null)
            return false;
        // Outgoing rows get direction 1 and state 4 and no msg_id, which is why later updates
        // match them by path or by time and text.
        ContentValues cv = new ContentValues();
        cv.put("direction", 1);
        cv.put("time", bean.getMsgTime());
        cv.put("path", bean.getPath());
        cv.put("length", bean.getLength());
        cv.put("type", bean.getMsgType());
        cv.put("msg", bean.getMsg());
        cv.put("state", 4);
        mDatabase.insert(cv);
        return true;
    }

    /**
     * Matches on the server msg_id string.
     */
    public void updateMessageStateById(String myId, String friendId, String msgId, int state) {
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, myId, friendId);
        if (mDatabase == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put("state", state);
        mDatabase.update(cv, "msg_id = ?", new String[] { msgId });
    }

    /**
     * Matches on the local _id row key instead of msg_id.
     */
    public void updateMessageStateById(String myId, String friendId, long messageId, int state) {
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, myId, friendId);
        if (mDatabase == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put("state", state);
        mDatabase.update(cv, "_id = ?", new String[] { messageId + "" });
    }

    public void clearMessage(String myId, String friendId) {
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, myId, friendId);
        if (mDatabase != null) {
            // Drops the whole table for this user and friend pair, not individual rows.
            mDatabase.dropTable();
        }
    }

    private boolean saveInMessageToDb(ChatMsgBean bean) {
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (mDatabase == null)
            return false;

        ChatMsgBean.MessageDetail details = null;
        // Only these four types carry a JSON body in msg; it is parsed into MessageDetail so its
        // fields fill separate columns.
        if (bean.getMsgType() == 4 || bean.getMsgType() == 8 || bean.getMsgType() == 10 || bean.getMsgType() == 20) {
            details = JsonUtil.toBean(bean.getMsg(), ChatMsgBean.MessageDetail.class);
        }
        ContentValues cv = new ContentValues();
        cv.put("msg_id", bean.getMessageId());
        cv.put("direction", 0);
        cv.put("time", bean.getMsgTime());
        cv.put("msg", bean.getMsg());
        cv.put("type", bean.getMsgType());
        cv.put("url", bean.getUrl());

        if (details != null) {
            cv.put("latitude", details.getLatitude());
            cv.put("longitude", details.getLongitude());
            cv.put("reportTime", details.getReportTime());
            cv.put("address", details.getAddress());
            cv.put("title", details.getTitle());
            cv.put("content", details.getContent());
            // The boolean is stored as 1 or 0.
            if (details.isTarget()) {
                cv.put("target", 1);
            } else {
                cv.put("target", 0);
            }
            cv.put("contentUrl", details.getUrl());
        }

        // 语音、图片类消息需要先下载
        if (bean.getMsgType() == 1 || bean.getMsgType() == 3 || bean.getMsgType() == 6) {
            // State 0 marks rows that download or a later updateInMessageById must complete; other
            // types are stored finished at state 2.
            cv.put("state", 0);
        } else {
            cv.put("state", 2);
        }
        mDatabase.insert(cv);
        LogUtils.e("接收到的文件存入数据库++msgId=" + bean.getMessageId());
        return true;
    }

    public void updateInMessageById(ChatMsgBean bean) {
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (mDatabase == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // State depends on the outcome: no path gives 1; a type 6 file gives 2 plus the path; any
        // other file gives 3 plus the path and a length in whole units.
        if (StringUtil.isEmpty(bean.getPath())) {
            cv.put("state", 1);
        } else {
            if (bean.getMsgType() == 6) {
                cv.put("state", 2);
                cv.put("path", bean.getPath());
            } else {
                cv.put("state", 3);
                cv.put("path", bean.getPath());
                // Rounds up, so a length of 2300 is stored as 3 and 2000 as 2.
                cv.put("length", (int) Math.ceil(bean.getLength() / 1000.0));
            }
        }
        // The listener hears of every call, including ones where no row matched the msg_id.
        mDatabase.update(cv, "msg_id = ?", new String[] { bean.getMessageId() + "" });
        if (sml != null) {
            sml.onGetMessage();
        }
    }

    public void updateOutMessageByPath(ChatMsgBean bean) {

        // Outgoing rows are found by file path, so a bean without one cannot be matched.
        if ((bean == null) || StringUtil.isEmpty(bean.getPath())) {
            return;
        }
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (mDatabase == null)
            return;

        ContentValues cv = new ContentValues();
        // State 5 is the success path and also records the server id on the row; any other state
        // is stored as 6 and keeps the old msg_id.
        if (bean.getState() == 5) {
            cv.put("msg_id", String.valueOf(bean.getMessageId()));
            cv.put("state", 5);
            LogUtils.e("发送语音状态更新至数据库");
        } else {
            cv.put("state", 6);
        }
        // Every row with this path is updated, even if several share it.
        mDatabase.update(cv, "path = ?", new String[] { bean.getPath() });
        if (sml != null) {
            sml.onSendMessageSuccess();
        }
    }

    public void updateOutMessageByTimeAndMsg(ChatMsgBean bean) {

        // Rows are matched on time and text, so a bean with no time or empty text is ignored.
        if (bean == null || bean.getMsgTime() == 0 || StringUtil.isEmpty(bean.getMsg())) {
            return;
        }
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (mDatabase == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        if (bean.getState() == 5) {
            cv.put("msg_id", String.valueOf(bean.getMessageId()));
            cv.put("state", 5);
        } else {
            cv.put("state", 6);
        }
        // Rows with the same time and the same text are all updated together.
        mDatabase.update(cv, "time = ? and msg = ?", new String[] { bean.getMsgTime() + "", bean.getMsg() });
        if (sml != null) {
            sml.onSendMessageSuccess();
        }
    }

    public static boolean deleteMessage(String myId, String friendId, long msgId) {

        boolean flag = false;
        ChatDatabase mDatabase = ChatDbFactory.createDbWrapper(mContext, myId, friendId);
        int count = 0;
        if (mDatabase != null) {
            // Despite its name, msgId is compared with the time column, so callers must pass the
            // message time. The static mContext must already be set by getManager.
            count = mDatabase.delete("time = ?", new String[] { String.valueOf(msgId) });
        }
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Builds "<myId>_<generated name>" with a .jpg suffix for type 6 and .amr for every other
     * type; the generated part comes from msgTime.
     */
    static String createFilePath(String myId, int type, long msgTime) {
        String path = null;
        if (type == 6) {
            path = String.format("%s_%s.jpg", myId, new AmrRecorder.DefaultAmrNameGenerator().generateName(msgTime));
        } else {
            path = String.format("%s_%s.amr", myId, new AmrRecorder.DefaultAmrNameGenerator().generateName(msgTime));
        }
        return path;
    }

    /**
     * Once removed, the same URL can be queued again by download.
     */
    void removeDownloadTask(String url) {
        mTaskMap.remove(url);
    }

    /**
     * Each returned message is stored, then either downloaded or reported to the listener right
     * away.
     */
    class GetChatListCallback extends BaseApi.SampleCallback {

        private AmrManager manager;
        private String myId;
        private String friendId;
        private boolean gen3;

        public GetChatListCallback(AmrManager manager, String myId, String friendId, boolean gen3) {
            this.manager = manager;
            this.myId = myId;
            this.friendId = friendId;
            this.gen3 = gen3;
        }

        @Override
        public void onApiResult(boolean isSuccessful, String code, ApiEnum api, ReturnBean<?> result, Object extra) {

            if (manager == null) {
                return;
            }
            if (isSuccessful) {
                @SuppressWarnings("unchecked")
                List<ChatMsgBean> chatMsgBeans = (List<ChatMsgBean>) result.getObject();
                if ((chatMsgBeans != null) && (chatMsgBeans.size() > 0)) {

                    for (ChatMsgBean bean : chatMsgBeans) {
                        bean.setFrom(myId);
                        bean.setTo(friendId);
                        // For the first endpoint, every message is forced to type 1, which always
                        // takes the download branch below.
                        if (!gen3) {
                            bean.setMsgType(1);
                        }

                        int msgType = bean.getMsgType();
                        manager.saveInMessageToDb(bean);

                        // For these types, the listener hears of the message later, through
                        // updateInMessageById after download, not here.
                        boolean downloadFlag = ((msgType == 1) || (msgType == 6) || (msgType == 3));
                        if (downloadFlag) {
                            manager.download(bean);
                        } else {
                            if (sml != null) {
                                sml.onGetMessage();
                            }
                        }
                    }
                }
            }
            // The manager reference is cleared after the first result, so any later call on this
            // callback returns early.
            if (manager != null) {
                manager = null;
            }
        }

        @Override
        public void onFailure(Exception e, ApiEnum api, Object extra) {}
    }

    /**
     * 回调处理文件上传成功后返回信息
     */
    class SendFileCallback implements BaseApi.Callback {

        /**
         * The message being sent; its msg text is replaced by the uploaded file's address before
         * sending.
         */
        private ChatMsgBean msgBean;
        private boolean android;

        public SendFileCallback(ChatMsgBean msgBean, boolean android) {
            this.msgBean = msgBean;
            this.android = android;
        }

        @Override
        public void onSuccess(Object result, ApiEnum api, Object extra) {
            if (result == null) {
                return;
            }
            // json转换
            String url = (String) JsonUtil.json2Object(result.toString()).get("file");
            LogUtils.e("发送语聊文件成功回调:" + url);
            // The address read from the reply's "file" field becomes the message body that the
            // server receives.
            msgBean.setMsg(url);
            if (android) {
                SWHttpApi.sendChatMsg2(new SendChatMsgCallback(sManager, msgBean, true), msgBean);
            } else {
                SWHttpApi.sendChatMsg(new SendChatMsgCallback(sManager, msgBean, false), msgBean);
            }
        }

        @Override
        public void onFailure(Exception e, ApiEnum api, Object extra) {
            LogUtils.e("发送语聊文件失败回调:" + e);
            // A 401 reply ("401,<reason>") leads to GET_QINIU_TOKEN, and that callback retries the upload with
            // the same bean.
            if (String.valueOf(e.getMessage()).startsWith("401,")) {
                // 这里应该重新获取uptoken
                SWHttpApi.getQiNiuToken(new SendChatMsgCallback(sManager, msgBean, android));
            } else {

                // Any other failure marks the outgoing row as failed (state 6), found by its file
                // path.
                msgBean.setState(6);
                updateOutMessageByPath(msgBean);

            }
        }
    }

    /**
     * Handles both kinds of result: a finished send, and a token fetch that then retries the
     * upload.
     */
    class SendChatMsgCallback extends BaseApi.SampleCallback {
        private AmrManager manager;
        private ChatMsgBean msgBean;
        private boolean android;

        public SendChatMsgCallback(AmrManager manager, ChatMsgBean msgBean, boolean android) {
            this.manager = manager;
            this.msgBean = msgBean;
            this.android = android;
        }

        @Override
        public void onApiResult(boolean isSuccessful, String code, ApiEnum api, ReturnBean<?> result, Object extra) {
            if (manager == null) {
                return;
            }

            // 发送消息时返回消息对象，获取 uptoken 时返回字符串
            Object returned = result.getObject();
            if (returned instanceof ChatMsgBean) {
                // Copies the server-assigned id so the row update below can store it as msg_id.
                msgBean.setMessageId(((ChatMsgBean) returned).getMsgId());
            }
            switch (api) {
            case SEND_CHAT_MSG:
            case SEND_CHAT_MSG2:
                if (isSuccessful) {
                    msgBean.setState(5);
                } else {
                    msgBean.setState(6);
                }

                // Type 1 rows are found by file path, and types 0, 2, 5 and 7 by time and text;
                // any other type changes no row, though the bean still gets its state.
                if (msgBean.getMsgType() == 1) {
                    LogUtils.e("处理语音数据");
                    updateOutMessageByPath(msgBean);
                } else if (msgBean.getMsgType() == 2 || msgBean.getMsgType() == 5 || msgBean.getMsgType() == 7 || msgBean.getMsgType() == 0) {
                    LogUtils.e("处理表情数据");
                    updateOutMessageByTimeAndMsg(msgBean);
                }

                // Cleared only for send results; a token callback keeps its manager.
                if (manager != null) {
                    manager = null;
                }
                break;
            case GET_QINIU_TOKEN:
                if (isSuccessful) {
                    // The new token goes into the static field and into Hawk before the same
                    // bean's file is uploaded again.
                    token = (String) result.getObject();
                    Hawk.put("uptoken", token);
                    FileApi.uploadFileAsync(new SendFileCallback(msgBean, android), msgBean.getPath(), msgBean.getPath());
                } else {
                    // If the token cannot be fetched, the message is marked failed and the row is
                    // matched by path.
                    msgBean.setState(6);
                    updateOutMessageByPath(msgBean);
                }
                break;
            default:
                break;
            }

        }

        @Override
        public void onFailure(Exception e, ApiEnum api, Object extra) {
            // A transport failure marks the message failed (state 6) and uses the same type
            // routing as a completed send.
            msgBean.setState(6);
            if (msgBean.getMsgType() == 1) {
                LogUtils.e("处理语音数据");
                updateOutMessageByPath(msgBean);
            } else if (msgBean.getMsgType() == 2 || msgBean.getMsgType() == 5 || msgBean.getMsgType() == 7 || msgBean.getMsgType() == 0) {
                LogUtils.e("处理表情数据");
                updateOutMessageByTimeAndMsg(msgBean);
            }
            if (manager != null) {
                manager = null;
            }
        }
    }

    /**
     * Event hooks: incoming messages stored or downloaded, a send started, and a send finished
     * whether it succeeded or failed.
     */
    interface SendMessageListener {
        void onGetMessage();

        void onSendMessage();

        void onSendMessageSuccess();
    }
}
