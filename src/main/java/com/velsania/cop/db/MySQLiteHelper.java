/*
 * onCreate builds every table listed in TABLES, and onUpgrade drops each of them by name before
 * rebuilding, which discards all cached rows. Writes go through replace, an insert-or-replace on
 * the primary key, so storing a row whose Id is already present overwrites it. Reads run raw SQL
 * and build models from each cursor row by column position through Row lambdas, so the column
 * order in TABLES must match each constructor's parameters. Dates pass through text() on the way
 * in and date() on the way out, with unparseable text read back as null. For the PDF, video and
 * song tables, the IsDownloaded text flag is "1" while a file is on the device; deleting such an
 * item only sets the flag back to "0".
 */
package com.velsania.cop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velsania.cop.models.ConnectDVD;
import com.velsania.cop.models.ForTheYouth;
import com.velsania.cop.models.ImageFile;
import com.velsania.cop.models.Material;
import com.velsania.cop.models.NewsAnn;
import com.velsania.cop.models.PastorCode;
import com.velsania.cop.models.PastorQA;
import com.velsania.cop.models.ReviewSheet;
import com.velsania.cop.models.Sermon;
import com.velsania.cop.models.ServSchedule;
import com.velsania.cop.models.ServScheduleDetail;
import com.velsania.cop.models.Servers;
import com.velsania.cop.models.SpecialVideos;
import com.velsania.cop.models.Video;
import com.velsania.cop.models.WorshipSongs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The local cache of everything fetched from the server: one table per model. Dates are kept as
 * "yyyy-MM-dd HH:mm:ss" text, so they sort and match by month as text. Lists come newest first.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cop.db";
	/**
	 * Raising this makes onUpgrade drop and rebuild every table.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared by three tables; readers take FileSize, column 7, with getInt.
	 */
	private static final String PDF_COLUMNS = "(Id TEXT PRIMARY KEY, PostedDate TEXT, Title TEXT, ServerId TEXT, FileUrl TEXT, IsDownloaded TEXT, Filename TEXT, FileSize INTEGER)";
	/**
	 * Shared by ConnectDVD and SpecialVideos; the order matches the model constructors, column 0
	 * to 9.
	 */
	private static final String VIDEO_COLUMNS = "(Id TEXT PRIMARY KEY, Title TEXT, PostedDate TEXT, Url TEXT, Thumbnail TEXT, ServerId TEXT, IsDownloaded TEXT, Filename TEXT, FileSize INTEGER, Description TEXT)";
	/**
	 * Each entry is "Name (columns)"; onUpgrade takes the text before the first space as the table
	 * name, so a name must be followed by one space.
	 */
	private static final String[] TABLES = {
		"Sermons (Id TEXT PRIMARY KEY, Title TEXT, TopicDate TEXT, TopicTime TEXT, PreparedBy TEXT, ServerId TEXT, Status TEXT, Contents TEXT)",
		"NewsAnn (Id TEXT PRIMARY KEY, Title TEXT, NewsContent TEXT, DatePosted TEXT, PostedBy TEXT, NewsType INTEGER, ServerId TEXT)",
		"ServSchedule (Id TEXT PRIMARY KEY, LocationName TEXT, Address TEXT, ServerId TEXT)",
		"ServScheduleDetail (Id INTEGER PRIMARY KEY, ServiceScheduleId TEXT, WeekDay INTEGER, ServiceTime TEXT, Remarks TEXT)",
		"Material " + PDF_COLUMNS,
		"ReviewSheet " + PDF_COLUMNS,
		"ForTheYouth " + PDF_COLUMNS,
		"ConnectDVD " + VIDEO_COLUMNS,
		"SpecialVideos " + VIDEO_COLUMNS,
		"Videos (Id TEXT PRIMARY KEY, Title TEXT, PostedDate TEXT, Url TEXT, Thumbnail TEXT, ServerId TEXT, Description TEXT)",
		"WorshipSongs (Id TEXT PRIMARY KEY, PostedDate TEXT, Title TEXT, ServerId TEXT, SongFile TEXT, Lyrics TEXT, IsDownloaded TEXT, Filename TEXT, FileSize INTEGER)",
		"PastorQA (Id TEXT PRIMARY KEY, UserId TEXT, MemberName TEXT, PostedDate TEXT, Question TEXT, Answer TEXT, AnswerDate TEXT)",
		"PastorCode (PastorCode TEXT)",
		"Servers (Id INTEGER PRIMARY KEY, ServerName TEXT, ServerUrl TEXT, IsInternetServer INTEGER)",
		"SermonImages (Id TEXT PRIMARY KEY, ImageUrl TEXT)",
	};

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// For example, "Material " + PDF_COLUMNS yields "Material".
			db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
		}
		// Rebuilds the tables that were just dropped.
		onCreate(db);
	}

	// ---- helpers

	private static SimpleDateFormat format() {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
		// Locale.US keeps the digits ASCII so the text sorts correctly.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	private static String text(Date date) {
		return date == null ? null : format().format(date);
	}

	private static Date date(Cursor c, int column) {
		try {
			// A NULL column and text in any other layout both come back as null.
			return c.isNull(column) ? null : format().parse(c.getString(column));
		} catch (ParseException e) {
			return null;
		}
	}

	/** Pairs of column name and value. */
	private static ContentValues values(Object... pairs) {
		// pairs must alternate column name and value; an odd count reads past the end of the
		// array.
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			// A Date becomes its text form here, so a null Date falls to putNull below.
			if (v instanceof Date) v = text((Date) v);
			// Integer values are stored as integers and everything else as text, e.g. ("Id", "5",
			// "FileSize", 1024) stores "5" and 1024.
			if (v == null) cv.putNull((String) pairs[i]);
			else if (v instanceof Integer) cv.put((String) pairs[i], (Integer) v);
			else cv.put((String) pairs[i], v.toString());
		}
		return cv;
	}

	private void replace(String table, ContentValues cv) {
		// On a key conflict SQLite deletes the old row and inserts a new one, which also gives it
		// a new rowid.
		getWritableDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private Cursor query(String sql, String... args) {
		// The caller owns the cursor and must close it, as list, exists and firstString do in
		// finally blocks.
		return getWritableDatabase().rawQuery(sql, args);
	}

	private boolean exists(String table, String where, String... args) {
		// Only the args are bound; table and where are joined into the SQL text.
		Cursor c = query("SELECT 1 FROM " + table + " WHERE " + where, args);
		try {
			// True when at least one row matches.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private boolean idExists(String table, String id) {
		return exists(table, "Id = ?", id);
	}

	private boolean isDownloaded(String table, String id) {
		// The flag is compared as the text '1', the value setDownloaded writes.
		return exists(table, "Id = ? AND IsDownloaded = '1'", id);
	}

	private void setDownloaded(String table, String id, String flag) {
		// Changes only IsDownloaded; an id with no row changes nothing.
		getWritableDatabase().update(table, values("IsDownloaded", flag), "Id = ?", new String[] { id });
	}

	private void deleteWhere(String table, String where, String... args) {
		// A null where clause deletes every row in the table.
		getWritableDatabase().delete(table, where, args);
	}

	private String firstString(String sql, String... args) {
		Cursor c = query(sql, args);
		try {
			// Null when no row matches or the value itself is NULL.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Builds one model from the cursor's current row.
	 */
	private interface Row<T> {
		T read(Cursor c);
	}

	private <T> List<T> list(Row<T> row, String sql, String... args) {
		List<T> items = new ArrayList<T>();
		Cursor c = query(sql, args);
		try {
			// The cursor starts before the first row, so each moveToNext reads the next row until
			// none remain.
			while (c.moveToNext()) {
				items.add(row.read(c));
			}
		} finally {
			c.close();
		}
		return items;
	}

	/** The first row the query finds, or null. */
	private <T> T first(Row<T> row, String sql, String... args) {
		// Reads every match; callers keep this cheap with LIMIT 1 or an Id match.
		List<T> found = list(row, sql, args);
		return found.isEmpty() ? null : found.get(0);
	}

	// ---- sermons

	private static final Row<Sermon> SERMON = c -> new Sermon(c.getString(0), c.getString(1), date(c, 2), date(c, 3),
			c.getString(4), c.getString(5), c.getString(6), c.getString(7));

	/**
	 * TopicDate and TopicTime are Dates, stored as formatted text by values().
	 */
	public void addSermon(Sermon s) {
		replace("Sermons", values("Id", s.Id, "Title", s.Title, "TopicDate", s.TopicDate, "TopicTime", s.TopicTime,
				"PreparedBy", s.PreparedBy, "ServerId", s.ServerId, "Status", s.Status, "Contents", s.Contents));
	}

	public List<Sermon> getAllSermons() {
		// Newest first, because the date text sorts as text.
		return list(SERMON, "SELECT * FROM Sermons ORDER BY TopicDate DESC");
	}

	/** The newest sermon, or null when none is stored. */
	public Sermon getSermon() {
		return first(SERMON, "SELECT * FROM Sermons ORDER BY TopicDate DESC LIMIT 1");
	}

	public boolean CheckIfSermonIdExist(String id) {
		return idExists("Sermons", id);
	}

	public String GetSermonContents(String id) {
		// Null when the id is not stored.
		return firstString("SELECT Contents FROM Sermons WHERE Id = ?", id);
	}

	/** Deletes the sermons of one month, given as "yyyy-MM". */
	public void deleteCurrentMonthSermons(String yearMonth) {
		// Compares the first seven characters of the stored date text, which hold the year and
		// month.
		deleteWhere("Sermons", "substr(TopicDate, 1, 7) = ?", yearMonth);
	}

	/** Keeps only the newest sermons, as many as given. */
	public void DeleteCritical(int keep) {
		// With five stored sermons and keep 3, the two with the oldest TopicDate are deleted; keep
		// 0 deletes them all.
		deleteWhere("Sermons", "Id NOT IN (SELECT Id FROM Sermons ORDER BY TopicDate DESC LIMIT ?)",
				String.valueOf(keep));
	}

	public void addSermonImages(ImageFile img) {
		replace("SermonImages", values("Id", img.Id, "ImageUrl", img.ImageUrl));
	}

	public List<ImageFile> getAllSemonImages() {
		// No ORDER BY, so the row order is whatever SQLite returns.
		return list(c -> new ImageFile(c.getString(0), c.getString(1)), "SELECT * FROM SermonImages");
	}

	public void deleteAllSermonImages() {
		deleteWhere("SermonImages", null);
	}

	// ---- news and announcements

	public void addNewsAnn(NewsAnn n) {
		// NewsType is stored as an integer and read back with getInt.
		replace("NewsAnn", values("Id", n.Id, "Title", n.Title, "NewsContent", n.NewsContent, "DatePosted", n.DatePosted,
				"PostedBy", n.PostedBy, "NewsType", n.NewsType, "ServerId", n.ServerId));
	}

	public List<NewsAnn> getAllNewsAnn() {
		return list(c -> new NewsAnn(c.getString(0), c.getString(1), c.getString(2), date(c, 3), c.getString(4),
				c.getInt(5), c.getString(6)), "SELECT * FROM NewsAnn ORDER BY DatePosted DESC");
	}

	public boolean CheckIfNewsIdExist(String id) {
		return idExists("NewsAnn", id);
	}

	public String GetNewsContents(String id) {
		return firstString("SELECT NewsContent FROM NewsAnn WHERE Id = ?", id);
	}

	// ---- service schedules

	private static final Row<ServSchedule> SCHEDULE = c -> new ServSchedule(c.getString(0), c.getString(1),
			c.getString(2), c.getString(3));

	public void addServSchedule(ServSchedule s) {
		replace("ServSchedule", values("Id", s.Id, "LocationName", s.LocationName, "Address", s.Address,
				"ServerId", s.ServerId));
	}

	/** A detail that is already stored under its id is replaced, not added again. */
	public void addServScheduleDetails(ServScheduleDetail d) {
		replace("ServScheduleDetail", values("Id", d.Id, "ServiceScheduleId", d.ServiceScheduleId,
				"WeekDay", d.WeekDay, "ServiceTime", d.ServiceTime, "Remarks", d.Remarks));
	}

	public List<ServSchedule> getAllSchedule() {
		// rowid follows insertion order, so locations come back in the order they were stored.
		return list(SCHEDULE, "SELECT * FROM ServSchedule ORDER BY rowid");
	}

	public ServSchedule GetServSchedule(String id) {
		return first(SCHEDULE, "SELECT * FROM ServSchedule WHERE Id = ?", id);
	}

	/** The services of one location, by weekday and time. */
	public List<ServScheduleDetail> getAllScheduleDetails(String scheduleId) {
		// Services sort by the WeekDay number, then by the ServiceTime text, which uses the same
		// date layout.
		return list(c -> new ServScheduleDetail(c.getInt(0), c.getString(1), c.getInt(2), date(c, 3), c.getString(4)),
				"SELECT * FROM ServScheduleDetail WHERE ServiceScheduleId = ? ORDER BY WeekDay, ServiceTime", scheduleId);
	}

	/** Clears the locations and their services before a refresh stores them again. */
	public void deleteServiceSchedules() {
		// The details are cleared along with their locations so none are left without a parent.
		deleteWhere("ServSchedule", null);
		deleteWhere("ServScheduleDetail", null);
	}

	// ---- PDFs: connect group material, children review sheets, for the youth

	private ContentValues pdf(String id, Date posted, String title, String serverId, String file, String downloaded,
			String filename, Integer size) {
		// Each PDF model's file field is stored in the FileUrl column.
		return values("Id", id, "PostedDate", posted, "Title", title, "ServerId", serverId, "FileUrl", file,
				"IsDownloaded", downloaded, "Filename", filename, "FileSize", size);
	}

	public void addMaterial(Material m) {
		// Material's MaterialFile goes into FileUrl.
		replace("Material", pdf(m.Id, m.PostedDate, m.Title, m.ServerId, m.MaterialFile, m.IsDownloaded, m.Filename, m.FileSize));
	}

	public void addMaterial(ReviewSheet m) {
		// The overload is picked by argument type, and this one writes the ReviewSheet table.
		replace("ReviewSheet", pdf(m.Id, m.PostedDate, m.Title, m.ServerId, m.SheetFile, m.IsDownloaded, m.Filename, m.FileSize));
	}

	public void addForTheYouth(ForTheYouth m) {
		replace("ForTheYouth", pdf(m.Id, m.PostedDate, m.Title, m.ServerId, m.MaterialFile, m.IsDownloaded, m.Filename, m.FileSize));
	}

	public List<Material> getAllMaterial() {
		// Columns are read by position in PDF_COLUMNS order; a NULL FileSize is read as 0.
		return list(c -> new Material(c.getString(0), date(c, 1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getInt(7)), "SELECT * FROM Material ORDER BY PostedDate DESC");
	}

	public List<ReviewSheet> getAllReviewSheet() {
		return list(c -> new ReviewSheet(c.getString(0), date(c, 1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getInt(7)), "SELECT * FROM ReviewSheet ORDER BY PostedDate DESC");
	}

	public List<ForTheYouth> getAllForTheYouth() {
		return list(c -> new ForTheYouth(c.getString(0), date(c, 1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getInt(7)), "SELECT * FROM ForTheYouth ORDER BY PostedDate DESC");
	}

	/**
	 * Each of these checks only whether a row with the id exists in its table.
	 */
	public boolean CheckMaterialIfSynched(String id) { return idExists("Material", id); }
	public boolean CheckReviewSheetIfSynched(String id) { return idExists("ReviewSheet", id); }
	public boolean CheckForTheYouthIfSynched(String id) { return idExists("ForTheYouth", id); }

	/**
	 * True only when the row exists and its flag is "1".
	 */
	public boolean CheckMaterialIsDownloaded(String id) { return isDownloaded("Material", id); }
	public boolean CheckIfReviewSheetIsDownloaded(String id) { return isDownloaded("ReviewSheet", id); }
	public boolean CheckIfForTheYouthIsDownloaded(String id) { return isDownloaded("ForTheYouth", id); }

	/**
	 * Sets the flag to "1" once the file is on the device.
	 */
	public void updateMaterialDownloaded(String id) { setDownloaded("Material", id, "1"); }
	public void updateReviewSheetDownloaded(String id) { setDownloaded("ReviewSheet", id, "1"); }
	public void updateForTheYouthDownloaded(String id) { setDownloaded("ForTheYouth", id, "1"); }

	/** The row stays listed; only its downloaded file is gone. */
	public void deleteMaterial(String id) { setDownloaded("Material", id, "0"); }
	public void deleteReviewSheet(String id) { setDownloaded("ReviewSheet", id, "0"); }

	// ---- videos

	private ContentValues video(String id, String title, Date posted, String url, String thumb, String serverId,
			String downloaded, String filename, Integer size, String description) {
		// Field order matches VIDEO_COLUMNS; posted is stored through values() as date text.
		return values("Id", id, "Title", title, "PostedDate", posted, "Url", url, "Thumbnail", thumb,
				"ServerId", serverId, "IsDownloaded", downloaded, "Filename", filename, "FileSize", size,
				"Description", description);
	}

	public void addConnectDVD(ConnectDVD v) {
		replace("ConnectDVD", video(v.Id, v.Title, v.PostedDate, v.Url, v.Thumbnail, v.ServerId, v.IsDownloaded,
				v.Filename, v.FileSize, v.Description));
	}

	public void addSpecialVideo(SpecialVideos v) {
		replace("SpecialVideos", video(v.Id, v.Title, v.PostedDate, v.Url, v.Thumbnail, v.ServerId, v.IsDownloaded,
				v.Filename, v.FileSize, v.Description));
	}

	public List<ConnectDVD> getAllConnectDVD() {
		// A NULL FileSize comes back as 0 from getInt.
		return list(c -> new ConnectDVD(c.getString(0), c.getString(1), date(c, 2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getString(9)),
				"SELECT * FROM ConnectDVD ORDER BY PostedDate DESC");
	}

	public List<SpecialVideos> getAllSpecialVideos() {
		return list(c -> new SpecialVideos(c.getString(0), c.getString(1), date(c, 2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getString(9)),
				"SELECT * FROM SpecialVideos ORDER BY PostedDate DESC");
	}

	/**
	 * Same per-table existence, flag and reset helpers as the PDF tables, applied to the two video
	 * tables.
	 */
	public boolean CheckConnectDVDIfSynched(String id) { return idExists("ConnectDVD", id); }
	public boolean CheckSpecialVideoIfSynched(String id) { return idExists("SpecialVideos", id); }
	public boolean CheckIfConnectDvdIsDownloaded(String id) { return isDownloaded("ConnectDVD", id); }
	public boolean CheckIfSpecialVideoIsDownloaded(String id) { return isDownloaded("SpecialVideos", id); }
	public void updateConnectDVDDownloaded(String id) { setDownloaded("ConnectDVD", id, "1"); }
	public void updateSpecialVideoDownloaded(String id) { setDownloaded("SpecialVideos", id, "1"); }
	public void deleteConnectDVD(String id) { setDownloaded("ConnectDVD", id, "0"); }
	public void deleteSpecialVideos(String id) { setDownloaded("SpecialVideos", id, "0"); }

	public void addVideo(Video v) {
		// This table has no download columns, so these videos carry no flag.
		replace("Videos", values("Id", v.Id, "Title", v.Title, "PostedDate", v.PostedDate, "Url", v.Url,
				"Thumbnail", v.Thumbnail, "ServerId", v.ServerId, "Description", v.Description));
	}

	public List<Video> getAllVideos() {
		return list(c -> new Video(c.getString(0), c.getString(1), date(c, 2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6)), "SELECT * FROM Videos ORDER BY PostedDate DESC");
	}

	public boolean CheckIfVideoIdExist(String id) {
		return idExists("Videos", id);
	}

	// ---- worship songs

	public void addWorshipSongs(WorshipSongs s) {
		replace("WorshipSongs", values("Id", s.Id, "PostedDate", s.PostedDate, "Title", s.Title, "ServerId", s.ServerId,
				"SongFile", s.SongFile, "Lyrics", s.Lyrics, "IsDownloaded", s.IsDownloaded, "Filename", s.Filename,
				"FileSize", s.FileSize));
	}

	public List<WorshipSongs> getAllWorshipSongs() {
		// Column 1 is PostedDate, read as a Date; column 8, FileSize, is read with getInt.
		return list(c -> new WorshipSongs(c.getString(0), date(c, 1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getString(7), c.getInt(8)),
				"SELECT * FROM WorshipSongs ORDER BY PostedDate DESC");
	}

	/**
	 * Only checks that a song row with this id exists.
	 */
	public boolean CheckIfSynched(String id) { return idExists("WorshipSongs", id); }
	public boolean CheckIfSongsIsDownloaded(String id) { return isDownloaded("WorshipSongs", id); }
	public void updateWorshipSongsDownloaded(String id) { setDownloaded("WorshipSongs", id, "1"); }
	public void deleteWorshipSongs(String id) { setDownloaded("WorshipSongs", id, "0"); }

	public String GetSongLyrics(String id) {
		// Null when the id is not stored.
		return firstString("SELECT Lyrics FROM WorshipSongs WHERE Id = ?", id);
	}

	// ---- ask the pastor

	private static final Row<PastorQA> QA = c -> new PastorQA(c.getString(0), c.getString(1), c.getString(2),
			date(c, 3), c.getString(4), c.getString(5), c.getString(6));

	public void addPastorQA(PastorQA q) {
		// AnswerDate is passed through unchanged, while PostedDate is converted from a Date.
		replace("PastorQA", values("Id", q.Id, "UserId", q.UserId, "MemberName", q.MemberName, "PostedDate", q.PostedDate,
				"Question", q.Question, "Answer", q.Answer, "AnswerDate", q.AnswerDate));
	}

	public List<PastorQA> getAllPastorQA() {
		// Newest questions first, by PostedDate text.
		return list(QA, "SELECT * FROM PastorQA ORDER BY PostedDate DESC");
	}

	public PastorQA GetPastorQA(String id) {
		return first(QA, "SELECT * FROM PastorQA WHERE Id = ?", id);
	}

	public void DeleteQA(String id) {
		// Removes the whole row, unlike the download helpers, which only reset a flag.
		deleteWhere("PastorQA", "Id = ?", id);
	}

	public void addPastorCode(PastorCode code) {
		// A plain insert with no key, so adding the same code twice stores two rows;
		// deleteAllPastorCode clears them all.
		getWritableDatabase().insert("PastorCode", null, values("PastorCode", code.PastorCode));
	}

	public List<PastorCode> getAllPastorCode() {
		return list(c -> new PastorCode(c.getString(0)), "SELECT PastorCode FROM PastorCode");
	}

	public void deleteAllPastorCode() {
		deleteWhere("PastorCode", null);
	}

	// ---- servers

	public void addServer(Servers s) {
		replace("Servers", values("Id", s.Id, "ServerName", s.ServerName, "ServerUrl", s.ServerUrl,
				"IsInternetServer", s.IsInternetServer));
	}

	public List<Servers> getAllServers() {
		// Ordered by the integer Id; IsInternetServer is read with getInt.
		return list(c -> new Servers(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)),
				"SELECT * FROM Servers ORDER BY Id");
	}

	public int getServerCount() {
		// Counts by loading and building every row.
		return getAllServers().size();
	}

	public void deleteAllServers() {
		// Removes every stored server.
		deleteWhere("Servers", null);
	}
}
