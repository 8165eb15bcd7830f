/*
 * Keeps the app's local SQLite cache behind static methods that each reach the database through
 * db(), so no instance or setup call is needed first. Holders are written from HolderBean by
 * holderValues and read back by readHolder, which use the same column names. Positions and push
 * messages have their own insert paths, which first look for an existing row to replace or skip.
 * Bulk writes run inside one transaction and send a single change notice afterwards, so observers
 * reload once per batch. Push-message writes send no notice at all.
 */
package com.brasavel.capsule.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.constants.ContentUri;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache on DBHelper's tables: holders in "capsule" (choose = 1 marks the current one),
 * positions in "position" and push messages in "message_list". Holder and position changes are
 * announced on ContentUri.
 */
public class DBAdapter {
	/**
	 * Table names. T_SYSTEM_MSG is used here only by delAllData, which empties it.
	 */
	private static final String T_HOLDER = "capsule";
	private static final String T_POSITION = "position";
	private static final String T_MESSAGE = "message_list";
	private static final String T_SYSTEM_MSG = "system_msg";

	/**
	 * One helper shared by every call and tied to the Context held in helperApp. db() replaces
	 * both together when a different application Context arrives.
	 */
	private static DBHelper helper;
	private static Context helperApp;

	/** The database of the running application; a new application opens its own. */
	private static synchronized SQLiteDatabase db(Context context) {
		// Calls from any component of the same running app resolve to one application Context, so
		// the identity test below keeps reusing the same helper. The passed Context is the
		// fallback when no application Context exists.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (helper == null || helperApp != app) {
			helperApp = app;
			helper = new DBHelper(app);
		}
		// The helper caches its open database, so every method here works on the same database
		// object as long as the helper is unchanged.
		return helper.getWritableDatabase();
	}

	/**
	 * Wakes ContentObservers registered on uri. The null observer argument means no observer is
	 * left out.
	 */
	private static void notifyChange(Context context, android.net.Uri uri) {
		context.getContentResolver().notifyChange(uri, null);
	}

	// ---------------------------------------------------------------- holders

	public static List<HolderBean> getHolders(Context context) {
		return queryHolders(context, null, null);
	}

	/**
	 * When several rows match, the one with the lowest _id wins. Returns null when the id is not
	 * cached.
	 */
	public static HolderBean getHolderById(Context context, long holderId) {
		List<HolderBean> list = queryHolders(context, "holderId = ?",
				new String[] { String.valueOf(holderId) });
		return list.isEmpty() ? null : list.get(0);
	}

	public static HolderBean getHolderByIMEI(Context context, String imei) {
		if (imei == null) {
			return null;
		}
		List<HolderBean> list = queryHolders(context, "imei = ?", new String[] { imei });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The holder flagged as chosen; when none is flagged, the first stored one (null if none).
	 */
	public static HolderBean getCurrentHolder(Context context) {
		List<HolderBean> list = queryHolders(context, "choose = ?", new String[] { "1" });
		if (!list.isEmpty()) {
			return list.get(0);
		}
		// The fallback uses the _id order of queryHolders, so with no flag set the earliest stored
		// holder counts as current, while its flag stays unset in the table.
		list = getHolders(context);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Flags the given holder as the chosen one and clears the flag on all others. Null clears it
	 * everywhere.
	 */
	public static void setCurrentHolder(Context context, HolderBean holder) {
		SQLiteDatabase db = db(context);
		ContentValues off = new ContentValues();
		off.put("choose", 0);
		// Every flag is cleared first, so at most one row ends with choose = 1 even if several
		// were flagged before.
		db.update(T_HOLDER, off, null, null);
		if (holder != null) {
			// The caller's bean is updated too, so it agrees with the row without a reload. If its
			// holderId is not in the table, no row ends up flagged and getCurrentHolder falls back
			// to the first holder.
			holder.setSelect(1);
			ContentValues on = new ContentValues();
			on.put("choose", 1);
			db.update(T_HOLDER, on, "holderId = ?", new String[] { String.valueOf(holder.getHolderId()) });
		}
		notifyChange(context, ContentUri.HOLDER_CONTENT_URI);
	}

	public static void saveHolders(Context context, List<HolderBean> holders) {
		if (holders == null) {
			return;
		}
		SQLiteDatabase db = db(context);
		// The whole list commits at once. If anything in the loop throws, endTransaction runs
		// without setTransactionSuccessful and the rows already added are rolled back.
		db.beginTransaction();
		try {
			// Each bean becomes a new row. Existing rows with the same holderId are not looked up
			// here.
			for (HolderBean h : holders) {
				db.insert(T_HOLDER, null, holderValues(h));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// An empty list still reaches this line and sends a notice; only a null list returns
		// before it.
		notifyChange(context, ContentUri.HOLDER_CONTENT_URI);
	}

	public static void updateHolder(Context context, HolderBean holder) {
		if (holder == null) {
			return;
		}
		// Every column is rewritten from the bean, including choose from getSelect. A bean whose
		// select is 0 therefore clears the current-holder flag on its row.
		db(context).update(T_HOLDER, holderValues(holder), "holderId = ?",
				new String[] { String.valueOf(holder.getHolderId()) });
		notifyChange(context, ContentUri.HOLDER_CONTENT_URI);
	}

	public static void delHolder(Context context, HolderBean holder) {
		if (holder == null) {
			return;
		}
		// Deleting the chosen row leaves no flag set, and getCurrentHolder then falls back to the
		// first stored holder.
		db(context).delete(T_HOLDER, "holderId = ?", new String[] { String.valueOf(holder.getHolderId()) });
		notifyChange(context, ContentUri.HOLDER_CONTENT_URI);
	}

	public static void deleteAllHolder(Context context) {
		db(context).delete(T_HOLDER, null, null);
		notifyChange(context, ContentUri.HOLDER_CONTENT_URI);
	}

	/**
	 * Empties every cached table: holders, positions and messages.
	 */
	public static void delAllData(Context context) {
		SQLiteDatabase db = db(context);
		db.delete(T_HOLDER, null, null);
		db.delete(T_POSITION, null, null);
		db.delete(T_SYSTEM_MSG, null, null);
		db.delete(T_MESSAGE, null, null);
		// No notice is sent for the two message tables, which have no Uri in ContentUri.
		notifyChange(context, ContentUri.HOLDER_CONTENT_URI);
		notifyChange(context, ContentUri.POSITION_CONTENT_URI);
	}

	private static List<HolderBean> queryHolders(Context context, String selection, String[] args) {
		List<HolderBean> list = new ArrayList<HolderBean>();
		// Ordering by _id decides which row counts as first in every caller. A null selection
		// returns all rows.
		Cursor c = db(context).query(T_HOLDER, null, selection, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				list.add(readHolder(c));
			}
		} finally {
			// Closing in finally releases the cursor even when readHolder throws on a missing
			// column.
			c.close();
		}
		return list;
	}

	private static ContentValues holderValues(HolderBean h) {
		ContentValues cv = new ContentValues();
		// holderId and monitorId are stored as decimal text, e.g. 42 becomes "42". This is the
		// same form the holderId = ? selections bind with String.valueOf.
		cv.put("holderId", String.valueOf(h.getHolderId()));
		cv.put("frequency", h.getFrequency());
		cv.put("holderName", h.getHolderName());
		cv.put("avatar", h.getFullAvatar());
		cv.put("monitorId", String.valueOf(h.getMonitorId()));
		// choose is taken from the bean's select value, so both saveHolders and updateHolder write
		// that value into the table.
		cv.put("choose", h.getSelect());
		cv.put("sim", h.getSim());
		cv.put("admin", h.getIsAdmin());
		cv.put("imei", h.getImei());
		cv.put("deviceType", h.getDevicetype());
		cv.put("sex", h.getSex());
		cv.put("relation", h.getRelation());
		cv.put("height", h.getHeight());
		cv.put("weight", h.getWeight());
		cv.put("grade", h.getGrade());
		cv.put("birthday", h.getBirthday());
		cv.put("isMoveRemind", h.getIsMoveRemind());
		cv.put("staticopen", h.getStaticOpen());
		cv.put("starthours", h.getStartHours());
		cv.put("endhours", h.getEndHours());
		cv.put("channelSms", h.getChannelSms());
		cv.put("timeZone", h.getTimeZone());
		cv.put("aduiotype", h.getAduiotype());
		cv.put("answer", h.getAnswer());
		cv.put("mcc", h.getMcc());
		return cv;
	}

	private static HolderBean readHolder(Cursor c) {
		HolderBean h = new HolderBean();
		// getColumnIndexOrThrow fails with IllegalArgumentException instead of reading index -1
		// when a column is missing. These names must stay in step with holderValues.
		h.setHolderId(c.getLong(c.getColumnIndexOrThrow("holderId")));
		h.setFrequency(c.getInt(c.getColumnIndexOrThrow("frequency")));
		h.setHolderName(c.getString(c.getColumnIndexOrThrow("holderName")));
		h.setFullAvatar(c.getString(c.getColumnIndexOrThrow("avatar")));
		h.setMonitorId(c.getLong(c.getColumnIndexOrThrow("monitorId")));
		h.setSelect(c.getInt(c.getColumnIndexOrThrow("choose")));
		h.setSim(c.getString(c.getColumnIndexOrThrow("sim")));
		h.setIsAdmin(c.getInt(c.getColumnIndexOrThrow("admin")));
		h.setImei(c.getString(c.getColumnIndexOrThrow("imei")));
		h.setDevicetype(c.getString(c.getColumnIndexOrThrow("deviceType")));
		h.setSex(c.getString(c.getColumnIndexOrThrow("sex")));
		h.setRelation(c.getString(c.getColumnIndexOrThrow("relation")));
		h.setHeight(c.getString(c.getColumnIndexOrThrow("height")));
		h.setWeight(c.getString(c.getColumnIndexOrThrow("weight")));
		h.setGrade(c.getString(c.getColumnIndexOrThrow("grade")));
		h.setBirthday(c.getString(c.getColumnIndexOrThrow("birthday")));
		h.setIsMoveRemind(c.getString(c.getColumnIndexOrThrow("isMoveRemind")));
		h.setStaticOpen(c.getString(c.getColumnIndexOrThrow("staticopen")));
		h.setStartHours(c.getString(c.getColumnIndexOrThrow("starthours")));
		h.setEndHours(c.getString(c.getColumnIndexOrThrow("endhours")));
		h.setChannelSms(c.getString(c.getColumnIndexOrThrow("channelSms")));
		h.setTimeZone(c.getString(c.getColumnIndexOrThrow("timeZone")));
		h.setAduiotype(c.getString(c.getColumnIndexOrThrow("aduiotype")));
		h.setAnswer(c.getInt(c.getColumnIndexOrThrow("answer")));
		h.setMcc(c.getString(c.getColumnIndexOrThrow("mcc")));
		return h;
	}

	// ---------------------------------------------------------------- positions

	public static void addHolderPosition(Context context, HolderPositionDto dto) {
		if (dto == null) {
			return;
		}
		// A single position is written without an explicit transaction, so its delete and its
		// insert are two separate statements.
		insertPosition(db(context), dto);
		notifyChange(context, ContentUri.POSITION_CONTENT_URI);
	}

	public static void addPositions(Context context, List<HolderPositionDto> list) {
		// A null or empty list returns before the database is opened, so no notice is sent.
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db(context);
		// Inside the transaction, each insertPosition's delete and insert commit together with the
		// rest of the batch.
		db.beginTransaction();
		try {
			for (HolderPositionDto dto : list) {
				insertPosition(db, dto);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(context, ContentUri.POSITION_CONTENT_URI);
	}

	/**
	 * The most recently stored position of the holder, or null.
	 */
	public static HolderPositionDto getLastPosition(Context context, long holderId) {
		// Sorting by rowid DESC with limit "1" picks the row inserted last, not the latest date.
		// Because insertPosition deletes and reinserts a repeated date, re-fetching an older day
		// makes that day the newest row.
		Cursor c = db(context).query(T_POSITION, null, "holderId = ?",
				new String[] { String.valueOf(holderId) }, null, null, "rowid DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			HolderPositionDto dto = new HolderPositionDto();
			dto.setHolderID(c.getLong(c.getColumnIndexOrThrow("holderId")));
			dto.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
			dto.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
			dto.setDate(c.getString(c.getColumnIndexOrThrow("date")));
			dto.setElectric(c.getInt(c.getColumnIndexOrThrow("electric")));
			dto.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
			dto.setLocationMode(c.getString(c.getColumnIndexOrThrow("locationMode")));
			dto.setRadius(c.getDouble(c.getColumnIndexOrThrow("radius")));
			return dto;
		} finally {
			c.close();
		}
	}

	/**
	 * A position already stored for the same holder and date is replaced, so repeated fetches of
	 * the same day do not pile up copies.
	 */
	private static void insertPosition(SQLiteDatabase db, HolderPositionDto dto) {
		// The id is compared and stored as decimal text, the same form the holder table uses.
		String holderId = String.valueOf(dto.getHolderID());
		// A null date skips the delete, so undated positions always add a row. For example, two
		// saves for holder 7 with the same date text leave one row, while two undated saves leave
		// two.
		if (dto.getDate() != null) {
			db.delete(T_POSITION, "holderId = ? AND date = ?", new String[] { holderId, dto.getDate() });
		}
		ContentValues cv = new ContentValues();
		cv.put("holderId", holderId);
		// Coordinates and radius are stored as Double text, e.g. 22.5 becomes "22.5".
		// getLastPosition reads them back with getDouble.
		cv.put("latitude", String.valueOf(dto.getLatitude()));
		cv.put("longitude", String.valueOf(dto.getLongitude()));
		cv.put("date", dto.getDate());
		cv.put("electric", dto.getElectric());
		cv.put("address", dto.getAddress());
		cv.put("locationMode", dto.getLocationMode());
		cv.put("radius", String.valueOf(dto.getRadius()));
		db.insert(T_POSITION, null, cv);
	}

	// ---------------------------------------------------------------- push messages

	public static void savePushData(Context context, PushMessageData data) {
		if (data == null) {
			return;
		}
		// Unlike savePushDataList, there is no duplicate check here and no change notice.
		db(context).insert(T_MESSAGE, null, messageValues(data));
	}

	/**
	 * Stores a fetched list for the holder, skipping messages already stored.
	 */
	public static void savePushDataList(Context context, List<PushMessageData> list, long holderId) {
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			for (PushMessageData data : list) {
				// The caller's beans are changed in place before matching, so both the duplicate
				// test and the stored row use the given holderId, whatever the bean held before.
				data.setHolderId(holderId);
				// isHasPushMessage reaches the same database object through db(), so inside this
				// transaction it sees rows inserted earlier in the loop. Duplicates within the
				// list itself are therefore skipped too.
				if (!isHasPushMessage(context, data)) {
					db.insert(T_MESSAGE, null, messageValues(data));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A message matches by holder and server message id, or, without an id, by holder, type and
	 * date.
	 */
	public static boolean isHasPushMessage(Context context, PushMessageData data) {
		if (data == null) {
			return false;
		}
		Selection s = match(data);
		// Only _id is fetched, and at most one row, because only existence matters.
		Cursor c = db(context).query(T_MESSAGE, new String[] { "_id" }, s.where, s.args, null, null, null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Number of unread messages of the holder.
	 */
	public static int countAllPushData(Context context, long holderId) {
		// isRead is bound as the text "0", the same way updatePushDataToRead selects unread rows.
		Cursor c = db(context).rawQuery("SELECT COUNT(*) FROM " + T_MESSAGE + " WHERE holderId = ? AND isRead = ?",
				new String[] { String.valueOf(holderId), "0" });
		try {
			// COUNT(*) without GROUP BY always yields one row; the 0 branch only covers an empty
			// cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public static void updatePushDataToRead(Context context, long holderId) {
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		// Only unread rows are selected, so rows that are already read are not rewritten.
		db(context).update(T_MESSAGE, cv, "holderId = ? AND isRead = ?",
				new String[] { String.valueOf(holderId), "0" });
	}

	/**
	 * Marks read the holder's messages with the given date text.
	 */
	public static void updateIsReadBy(Context context, String time, long holderId) {
		if (time == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		// The date must equal the stored text exactly; no parsing or range applies.
		db(context).update(T_MESSAGE, cv, "holderId = ? AND date = ?",
				new String[] { String.valueOf(holderId), time });
	}

	/**
	 * Stores a looked-up address on the message, in the bean and in its stored row.
	 */
	public static void updateMessageAdress(Context context, String address, PushMessageData data) {
		if (data == null) {
			return;
		}
		// The bean keeps the new address even when no stored row matches.
		data.setAddress(address);
		ContentValues cv = new ContentValues();
		cv.put("address", address);
		// The same rules as isHasPushMessage pick the rows. A message without a server id
		// therefore updates every stored message with that holder, type and date.
		Selection s = match(data);
		db(context).update(T_MESSAGE, cv, s.where, s.args);
	}

	private static ContentValues messageValues(PushMessageData d) {
		ContentValues cv = new ContentValues();
		// Ids, type and ispush are stored as decimal text. The url column takes getTapeurl and
		// remark takes getMsg, so those column names differ from the bean's accessors.
		cv.put("holderId", String.valueOf(d.getHolderId()));
		cv.put("messageId", String.valueOf(d.getMessageId()));
		cv.put("type", String.valueOf(d.getType()));
		cv.put("sim", d.getSim());
		cv.put("name", d.getName());
		cv.put("latitude", d.getLatitude());
		cv.put("longitude", d.getLongitude());
		cv.put("date", d.getDate());
		cv.put("address", d.getAddress());
		cv.put("url", d.getTapeurl());
		cv.put("remark", d.getMsg());
		cv.put("ispush", String.valueOf(d.getIspush()));
		cv.put("isRead", d.getIsRead());
		return cv;
	}

	private static Selection match(PushMessageData d) {
		String holderId = String.valueOf(d.getHolderId());
		// A messageId of 0 counts as having no server id. For example, holder 7 with id 12 gives
		// "holderId = ? AND messageId = ?" with {"7", "12"}, while id 0 falls through to type and
		// date.
		if (d.getMessageId() != 0) {
			return new Selection("holderId = ? AND messageId = ?",
					new String[] { holderId, String.valueOf(d.getMessageId()) });
		}
		// A missing date needs IS NULL because date = ? never matches a NULL column in SQL. The
		// argument list then has two entries instead of three.
		if (d.getDate() == null) {
			return new Selection("holderId = ? AND type = ? AND date IS NULL",
					new String[] { holderId, String.valueOf(d.getType()) });
		}
		return new Selection("holderId = ? AND type = ? AND date = ?",
				new String[] { holderId, String.valueOf(d.getType()), d.getDate() });
	}

	/**
	 * Pairs a WHERE clause with its bind arguments, so match can return both for query and update
	 * calls.
	 */
	private static class Selection {
		final String where;
		final String[] args;

		Selection(String where, String[] args) {
			this.where = where;
			this.args = args;
		}
	}
}
