/*
 * Defines the app's local SQLite database: the file name, the schema version, table and column
 * names for user, message, city, search, device and home notification data, and the CREATE
 * statements built from those names. SQLiteOpenHelper calls onCreate the first time the file is
 * opened, and onCreate runs createTable. cleanAllTable drops five tables and rebuilds them when
 * asked. Other classes such as CityDao put these name constants into their queries, so renaming a
 * constant changes which table or column they read.
 */
package com.xy.cqbrt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Name of the database file; if it changes, the helper opens a new, empty file and earlier
	 * data is no longer seen.
	 */
	public static final String DATABASE_NAME = "FuelGas.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file: onCreate runs for
	 * a new file, and onUpgrade runs when this value is higher than the stored one.
	 */
	private static final int DATABASE_VERSION = 1;
	// 用户表常量
	public static final String TABLE_USERINFO = "app_userinfo";
	public static final String USER_COL_ID = "_id";
	public static final String USER_COL_LOGIN_NAME = "LoginName";
	public static final String USER_COL_COMPANY_ID = "CompanyID";
	public static final String USER_COL_SUBCOMPANY_ID = "SubCompanyID";
	public static final String USER_COL_FAMILY_ID = "FamilyID";
	public static final String USER_COL_VILLAGE_NAME = "VillageName";
	public static final String USER_COL_BALANCE = "UserBalance";
	public static final String USER_COL_CURRENT_STATUS = "CurrentValveStatus";
	public static final String USER_COL_STATUS = "ValveStatus";

	// 消息表
	public static final String MESSAGE_TABLE = "app_message";
	public static final String MESSAGE_COL_ID = "id";
	public static final String MESSAGE_COL_ACCOUNT = "account";
	public static final String MESSAGE_COL_TITLE = "title";
	public static final String MESSAGE_COL_CONTENT = "content";
	public static final String MESSAGE_COL_TIME = "createTime";
	public static final String MESSAGE_COL_STATUS = "isRead";
	public static final String MESSAGE_COL_TYPE = "type";
	public static final String MESSAGE_COL_URL = "url";

	// 城市缓存
	public static final String CITY_TABLE = "app_city";
	public static final String CITY_COL_ID = "_id";
	public static final String CITY_COL_CONTENT = "content";

	// 搜索
	public static final String SEARCH_TABLE = "app_search";
	public static final String SEARCH_COL_ID = "_id";
	public static final String SEARCH_COL_CONTENT = "searchContent";
	public static final String SEARCH_COL_ACCOUNT = "userAccount";
	public static final String SEARCH_COL_TIME = "createDate";

	/**
	 * IF NOT EXISTS lets the statement run against a database that already has this table without
	 * failing. The content column holds the whole city list as JSON text, which CityDao keeps to a
	 * single row.
	 */
	public static final String CREATE_TABLE_CITY = "CREATE TABLE IF NOT EXISTS "
			+ DBHelper.CITY_TABLE
			+ "("
			+ CITY_COL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ CITY_COL_CONTENT + " TEXT)";

	/**
	 * Apart from the AUTOINCREMENT key, every column is TEXT, including the read flag isRead and
	 * createTime.
	 */
	public static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS "
			+ DBHelper.MESSAGE_TABLE
			+ "("
			+ MESSAGE_COL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MESSAGE_COL_ACCOUNT
			+ " TEXT,"
			+ MESSAGE_COL_TITLE
			+ " TEXT,"
			+ MESSAGE_COL_CONTENT
			+ " TEXT,"
			+ MESSAGE_COL_TIME
			+ " TEXT,"
			+ MESSAGE_COL_STATUS
			+ " TEXT,"
			+ MESSAGE_COL_URL
			+ " TEXT,"
			+ MESSAGE_COL_TYPE
			+ " TEXT)";

	/**
	 * Each search history row stores the searched text together with the user account and a
	 * creation date.
	 */
	public static final String CREATE_TABLE_SEARCH = "CREATE TABLE IF NOT EXISTS "
			+ DBHelper.SEARCH_TABLE
			+ "("
			+ SEARCH_COL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SEARCH_COL_ACCOUNT
			+ " TEXT,"
			+ SEARCH_COL_CONTENT + " TEXT," + SEARCH_COL_TIME + " TEXT)";

	/**
	 * Opens FuelGas.db at version 1 with the default cursor factory; the file is created on the
	 * first getReadableDatabase or getWritableDatabase call, not here.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is first created and builds all five tables in a single
	 * pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Called only when DATABASE_VERSION is raised above the stored version; because the body is
	 * empty, existing tables keep their current columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Drops the city, message, search, device and notify tables and rebuilds them empty, so all
	 * stored rows are lost. The database passed in is closed at the end, so the caller must not
	 * use it afterwards.
	 */
	public void cleanAllTable(SQLiteDatabase db) {
		// drop table if exists does nothing for a table that is absent, so this also works on a
		// partly built database.
		db.execSQL("drop table if exists " + DBHelper.CITY_TABLE);
		db.execSQL("drop table if exists " + DBHelper.MESSAGE_TABLE);
		db.execSQL("drop table if exists " + DBHelper.SEARCH_TABLE);
		db.execSQL("drop table if exists " + DBHelper.DEVICE_TABLE);
		db.execSQL("drop table if exists " + DBHelper.NOTIFY_TABLE);
		createTable(db);
		db.close();
	}

	/**
	 * Each statement uses IF NOT EXISTS, so calling this twice leaves existing tables and their
	 * data untouched. The tables declare no foreign keys, so the order of creation has no effect.
	 */
	public void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_DEVICE);
		db.execSQL(CREATE_TABLE_CITY);
		db.execSQL(CREATE_TABLE_MESSAGE);
		db.execSQL(CREATE_TABLE_SEARCH);
		db.execSQL(CREATE_TABLE_NOTIFY);
	}

	public static final String DEVICE_TABLE = "app_device";
	public static final String DEVICE_COL_ID = "_id";
	/* userName 客户名称 */
	public static final String DEVICE_COL_USER_NAME = "userName";
	/* 所属燃气公司ID */
	public static final String DEVICE_COL_THE_COMPANY_ID = "theCompanyId";
	/* address 地址 */
	public static final String DEVICE_COL_ADDRESS = "address";
	/* userNumber 客户编号 */
	public static final String DEVICE_COL_USER_NUMBER = "userNumber";
	/* deviceNumber 设备编号 */
	public static final String DEVICE_COL_DEVICE_NUM = "deviceNumber";
	/* companyName 所属燃气公司名称 */
	public static final String DEVICE_COL_COMPANY_NAME = "companyName";
	/* deviceCategory 设备类别 */
	public static final String DEVICE_COL_CATEGORY = "deviceCategory";
	/* devicePurposeId 用途id */
	public static final String DEVICE_COL_PURPOSE_ID = "devicePurposeId";
	/* provinceId 设备所在省 */
	public static final String DEVICE_COL_PROVINCE_ID = "provinceId";
	/* cityId 设备所在市 */
	public static final String DEVICE_COL_CITY_ID = "cityId";
	/* areaId 设备所在区 */
	public static final String DEVICE_COL_AREA_ID = "areaId";
	/* villageId 设备所在街道 */
	public static final String DEVICE_COL_VILLAGE_ID = "villageId";
	/* id 设备表主键ID */
	public static final String DEVICE_COL_DEVICE_ID = "id";
	/* app_username app用户名 */
	public static final String DEVICE_COL_APP_USERNAME = "app_username";
	/* deviceInformationId 设备信息标识 */
	public static final String DEVICE_COL_INFORMATION_ID =	"deviceInformationId";
	/* icType 设备IC卡型号 */
	public static final String DEVICE_COL_IC_TYPE = "icType";
	/* cardPassword IC卡密码 */
	public static final String DEVICE_COL_CARD_PASSWORD = "cardPassword";
	/* cardNumber IC卡编号 */
	public static final String DEVICE_COL_CARD_NUMBER = "cardNumber";
	/* userId 用户id */
	public static final String DEVICE_COL_USER_ID = "userId";
	/* companyId 燃气公司ID */
	public static final String DEVICE_COL_COMPANY_ID = "companyId";
	/* balance 设备余额 */
	public static final String DEVICE_COL_BALANCE = "balance";
	/* status 当前阀门状态 */
	public static final String DEVICE_COL_STATUS = "status";

	/**
	 * Device rows store every field of a device record as TEXT, including card number, card
	 * password and balance. DEVICE_COL_DEVICE_ID is the record's own column named id, separate
	 * from the local _id key.
	 */
	public static final String CREATE_TABLE_DEVICE = "CREATE TABLE IF NOT EXISTS "
            + DBHelper.DEVICE_TABLE
            + "(" + DEVICE_COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + DEVICE_COL_USER_NAME	+ " TEXT," + DEVICE_COL_THE_COMPANY_ID + " TEXT,"
            + DEVICE_COL_ADDRESS + " TEXT," + DEVICE_COL_USER_NUMBER + " TEXT,"
            + DEVICE_COL_DEVICE_NUM	+ " TEXT," + DEVICE_COL_COMPANY_NAME + " TEXT,"
            + DEVICE_COL_CATEGORY + " TEXT,"   + DEVICE_COL_PURPOSE_ID + " TEXT,"
            + DEVICE_COL_PROVINCE_ID + " TEXT," + DEVICE_COL_CITY_ID + " TEXT,"
            + DEVICE_COL_AREA_ID + " TEXT," + DEVICE_COL_VILLAGE_ID + " TEXT,"
            + DEVICE_COL_DEVICE_ID	+ " TEXT," + DEVICE_COL_APP_USERNAME + " TEXT,"
            + DEVICE_COL_INFORMATION_ID + " TEXT," + DEVICE_COL_IC_TYPE + " TEXT,"
            + DEVICE_COL_CARD_PASSWORD + " TEXT," + DEVICE_COL_CARD_NUMBER + " TEXT,"
            + DEVICE_COL_USER_ID + " TEXT," + DEVICE_COL_COMPANY_ID + " TEXT,"
            + DEVICE_COL_BALANCE + " TEXT," + DEVICE_COL_STATUS + " TEXT)";
	
	public static final String NOTIFY_TABLE="app_home_notify";
	public static final String NOTIFY_COL_ID="_id";
	public static final String NOTIFY_COL_TYPE="type";
	public static final String NOTIFY_COL_TYPE_NAME="typeName";
	public static final String NOTIFY_COL_TITLE="title";
	public static final String NOTIFY_COL_CONTENT="content";
	public static final String NOTIFY_COL_INSERT_TIME="insertTime";
	public static final String NOTIFY_COL_FROM="recourse";
	public static final String NOTIFY_COL_COMMONT="commont";
	public static final String NOTIFY_COL_BILL_MONEY="billMoney";
	public static final String NOTIFY_COL_USER_ID="userId";
	public static final String NOTIFY_COL_USER_NAME="userName";
	public static final String NOTIFY_COL_BILL_STATE="billState";
	/**
	 * Home notifications store type, title, content, bill amount and bill state as TEXT columns.
	 * This constant is declared after createTable, which uses it without trouble because static
	 * final string constants are set before any instance method runs.
	 */
	public static final String CREATE_TABLE_NOTIFY="CREATE TABLE IF NOT EXISTS "+DBHelper.NOTIFY_TABLE+"("+DBHelper.NOTIFY_COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
            +DBHelper.NOTIFY_COL_TYPE+" TEXT,"
            +DBHelper.NOTIFY_COL_TYPE_NAME+" TEXT,"
            +DBHelper.NOTIFY_COL_TITLE+" TEXT,"
            +DBHelper.NOTIFY_COL_CONTENT+" TEXT,"
            +DBHelper.NOTIFY_COL_INSERT_TIME+" TEXT,"
            +DBHelper.NOTIFY_COL_FROM+" TEXT,"
            +DBHelper.NOTIFY_COL_COMMONT+" TEXT,"
            +DBHelper.NOTIFY_COL_BILL_MONEY+" TEXT,"
            +DBHelper.NOTIFY_COL_USER_ID+" TEXT,"
            +DBHelper.NOTIFY_COL_USER_NAME+" TEXT,"
            +DBHelper.NOTIFY_COL_BILL_STATE+" TEXT)";
}
