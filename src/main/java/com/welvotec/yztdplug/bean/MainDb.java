/*
 * Keeps one shared SQLite helper over main.db: it creates the app's tables, rebuilds tab_config on
 * each construction and seeds it with message header layouts keyed by numeric code. Callers get
 * the instance from getMainDb, which builds it once and reopens the database when the inherited
 * mOpened flag is false. insertObject and selectObject store and read named byte blobs in
 * tab_objects through the inherited mSQLiteDatabase and getDatas.
 */
package com.welvotec.yztdplug.bean;

import android.content.Context;
import android.database.Cursor;

import com.welvotec.yztdplug.untils.SqliteBase;

import java.io.ByteArrayInputStream;

public class MainDb extends SqliteBase{
	private static final String mDbName="main.db";
	/**
	 * The one shared instance, created lazily by getMainDb.
	 */
	private static MainDb mMainDb=null;
	/**
	 * Run in array order by the constructor; each uses "if not exists", so existing rows survive a
	 * restart, except tab_config, which is dropped just before.
	 */
	private final String[] mCreatTab= new String[]
		{
			"create table if not exists tab_autotext("
					+ "id Integer primary key autoincrement,"
					+ "comid Integer,"
					+ "model Integer,"
					+ "value Text,"
					+ "uses Integer default 0,"
					+ "datatime not null default current_timestamp"
					+")"
			,"create table if not exists tab_config("
				+ "code Integer primary key,"									//报文码
				+ "head Text,"													//以#分割的报文头
				+ "datatime not null default current_timestamp"					//报文配置时间
			+")"
			, "create table if not exists tab_notice("
				+ "id Integer primary key autoincrement,"
				+ "name Varchar(30) not null,"
				+ "title Varchar(50) not null,"
				+ "content Text not null,"
				+ "status TINYINT default 1," 
				+ "isclean TINYINT default 0,"
				+ "isgoing Tinyint default 0,"
				+ "showtype Tinyint default 0,"
				+ "datatime not null default current_timestamp"
				+ ")"
			,"create table if not exists tab_diction("
				+ "id Integer primary key autoincrement,"						//字典id
				+ "name Text not null,"											//字典项（borw, lang, um, us, usf, jg)
				+ "value Text,"													//字典值，Json字符串（例如"{"id":{"2":"1","3":"2","4":"3","6":"4","9":"6","10":"7","16":"8"}}"）
				+ "datatime not null default current_timestamp"					//数据时更新间戳
			+")"
			,"create table if not exists tab_objects("
				+ "id Integer primary key autoincrement,"
				+ "name Text not null,"
				+ "obj Bolb,"
				+ "datatime not null default current_timestamp"
			+")"
			,"create table if not exists PDA_T_YJFKXQB("
				+ "id Integer primary key autoincrement,"
				+ "yhid Text,"													//用户ID
				+ "tsid Text,"													//投诉id
				+ "tssj Text,"													//投诉时间
				+ "yjlsh Text,"													//邮件流水号
				+ "yjhm Text,"													//邮件号码 
				+ "sjhm Text,"													//手机号码
				+ "khxm Text,"													//客户姓名
				+ "sjdz Text,"													//寄件地址
				+ "ytsj Text,"													//预投时间
				+ "fkfs Text,"													//反馈方式
				+ "yysj Text,"													//约时时间
				+ "wdid Text,"													//网点ID(原网点id)
				+ "zqwd Text,"													//终端网点（取件网点）
				+ "fkrq Text,"													//反馈日期
				+ "datatime not null default current_timestamp"					//数据时更新间戳
			+")"
		};
	
	/**
	 * open must come before any exec. The drop runs before the create loop so that tab_config is
	 * created empty.
	 */
	private MainDb(Context context){
		super(context);
		open(mDbName);
		
		//报文配置表每次打开时重建
		exec("drop table if exists tab_config");
		
		for(int i=0;i<mCreatTab.length;i++)
			exec(mCreatTab[i]);
		
		// Right after the drop and re-create the count is 0, so the seed rows below are written on
		// every construction; code is the primary key, so seeding into a table that already held
		// rows would clash.
		if(getOneInt("select count(*) from tab_config") == 0) {
			// All seed inserts share one transaction, ended by commit below.
			startTrans();
			// A head lists field names joined by "#|"; for example
			// 'HV_YDM#|HV_LSH#|HV_ERR#|HV_BWCD' splits into four names. Codes starting with 1 come
			// paired with the same digits starting with 2 (1000001 with 2000001).
			insert("insert into tab_config(code,head) values("
					+"1000001, 'HV_JYDM#|HV_JYZM#|HV_LSH#|HV_QDID#|HV_JGID#|HV_JGDM#|HV_JMID#|HV_JMDM#|HV_GYID#|HV_GYDM#|HV_BWCD'"
					+")");
			insert("insert into tab_config(code,head) values("
					+"2000001, 'HV_YDM#|HV_LSH#|HV_ERR#|HV_BWCD'"
					+")");
			insert("insert into tab_config(code,head) values("
					+"1000002, 'HV_JYDM#|HV_QDID#|HV_VALID#|HV_TIME#|HV_LSH#|HV_BWCD'"
					+")");
			insert("insert into tab_config(code,head) values("
					+"2000002, 'HV_YDM#|HV_LSH#|HV_ERR#|HV_BWCD'"
					+")");
			insert("insert into tab_config(code,head) values("
					+"1500200, 'V_STR'"
					+")");
			insert("insert into tab_config(code,head) values("
					+"2500200, 'V_STR'"
					+")");
			insert("insert into tab_config(code,head) values("
					+"1500300, 'V_USER#|V_PASS'"
					+")");
			insert("insert into tab_config(code,head) values("
					+"2500300, 'V_FHM'"
					+")");//添加1620001查询用户登录信息 1620001	6020001
			insert("insert into tab_config(code,head) values("
					+ "1620001, 'N_YHID'"
					+ ")");
			// A block wrapped in "#*" starts with COLL=n, and in these rows n matches the number
			// of fields that follow: COLL=1 has V_YHSJ, and 2620004 has COLL=18 with 18 names.
			insert("insert into tab_config(code,head) values("
					+ "2620001, '#*COLL=1#|V_YHSJ#*'"
					+ ")");
			//添加1620002 修改用户手机号码	1620002	6020002
			insert("insert into tab_config(code,head) values("
					+ "1620002, 'N_YHID#|#*COLL=2#|V_OYHSJ#|V_NYHSJ#*'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2620002, 'N_FHM'"
					+ ")");
			//添加1620004 查询:（出票有效期）;	1620004	6020004
			insert("insert into tab_config(code,head) values("
					+ "1620004, 'N_YHID#|V_YJHM'"
					+ ")");
			// Eighteen fields follow COLL=18 here, keeping the count rule.
			insert("insert into tab_config(code,head) values("
					+ "2620004, '#*COLL=18#|V_YJLSH#|C_TDJH#|V_SJRXM#|V_SJRDZ#|D_TDSJ#|C_ZJBZ#|V_TSXX#|V_YJHM#|V_SJHM#|C_XTBZ#|C_LX#|V_SJRXZQH#|V_SJRSFDM#|C_CQBZ#|C_CKBZ#|D_YJRQ#|V_CSMC#|V_ZZQBZ#*'"
					+ ")");
			//	添加1620005 更新用户终端网点
			insert("insert into tab_config(code,head) values("
					+ "1620005, 'N_YHID#|V_ZQWDJGBH'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2620005, 'N_FHM'"
					+ ")");
			//添加1620007 寄件人订单状态获取	
			insert("insert into tab_config(code,head) values("
					+ "1620007, 'V_YJHM#|V_XX#|V_FLAG'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2620007, 'N_FHM'"
					+ ")");
			//添加1620008 根据邮件流号查找配送员
			insert("insert into tab_config(code,head) values("
					+ "1620008, 'V_YJHM'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2620008, 'N_FHM'"
					+ ")");
			//添加1620009 消息已读接口
			insert("insert into tab_config(code,head) values("
					+ "1620009, 'V_XXID'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2620009, 'V_UID'"
					+ ")");
			
			//邮件途程及状态查询
			insert("insert into tab_config(code,head) values("
				    + "1600086, 'N_YJLSH#|V_YJHM#|C_TDJH#|C_LX#|D_YTRQ#|V_ZQWDJGBH#|V_BGGDH#|V_SXW'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2600086, 'N_FHM'"
					+ ")");
			//	添加1610002 获取城市信息
			insert("insert into tab_config(code,head) values("
					+ "1610002, ''"
					+ ")");
			// This row and some below use the spelling COOL=n; it is stored exactly as written,
			// and n again equals the field count (COOL=3 with V_ID, V_SFDM, V_NAME).
			insert("insert into tab_config(code,head) values("
					+ "2610002, '#*COOL=3#|V_ID#|V_SFDM#|V_NAME#*'"
					+ ")");
			//添加1610003 获取乡镇信息
			insert("insert into tab_config(code,head) values("
					+ "1610003, 'mSelectId'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2610003, '#*COOL=2#|V_ID#|V_NAME#*'"
					+ ")");
			//添加1610004 获取村信息
			insert("insert into tab_config(code,head) values("
					+ "1610004, 'mSelectId'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2610004, '#*COOL=4#|V_ID#|V_NAME#|V_YZBM#|V_XZQH#*'"
					+ ")");
			//添加1610208 附近兜网网点
			insert("insert into tab_config(code,head) values("
					+ "1610208, 'V_GPSJD#|V_GPSWD#|V_YHID#|C_FLAG'"
					+ ")");
			// COOL=11 matches the eleven names from V_JGBH to V_TDJGBH.
			insert("insert into tab_config(code,head) values("
					+ "2610208, '#*COOL=11#|V_JGBH#|V_ZQDMC#|V_GPSJD#|V_GPSWD#|V_LXDZ#|V_LXFS#|C_LX#|C_WDCYBZ#|V_YYSJ#|V_XZQH#|V_TDJGBH#*'"
					+ ")");
			//添加1610209 网点查询（按地点查询）
			insert("insert into tab_config(code,head) values("
					+ "1610209, 'V_SFMC#|V_DSMC#|V_XSMC#|V_GJZ#|V_DBXX#|V_JD#|V_WD#|N_START#|N_END'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2610209, '#*COOL=8#|V_JGBH#|V_ZQDMC#|V_LXDZ#|V_LXFS#|C_WDLX#|V_YYSJ#|V_XZQH#|V_TDJGBH#*'"
					+ ")");
			//添加1610210 附近兜网网点,分页 1610210	6010210
			insert("insert into tab_config(code,head) values("
					+ "1610210, 'V_XZQH#|V_TDJGBH#|V_GJZ#|N_START#|N_END'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2610210, '#*COOL=6#|V_JGBH#|V_ZQDMC#|V_LXDZ#|V_LXFS#|C_WDLX#|V_YYSJ#*'"
					+ ")");
			//	1610204	数据字典接口
			insert("insert into tab_config(code,head) values("
					+ "1610204, ''"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2610204, '#*COLL=3#|V_ITEM#|V_VALUE#|V_REMARK#*'"
					+ ")");
			//添加1610212 更新位置信息
			insert("insert into tab_config(code,head) values("
					+ "1610212, 'N_YHID#|V_ZQWDJGBH'"
					+ ")");
			insert("insert into tab_config(code,head) values("
					+ "2610212, 'N_FHM'"
					+ ")");
			
			// Makes every seed row written since startTrans permanent in one step.
			commit();
		}
	}
	
	/**
	 * Only the first call's context is used; later calls ignore it and return the same object,
	 * reopening main.db if it was closed.
	 */
	public static MainDb getMainDb(Context context){
		if(mMainDb==null)
			mMainDb = new MainDb(context);
		
		if(!mMainDb.mOpened)
			mMainDb.open(mDbName);
		
		return mMainDb;
	}
	
	//插入对象数据
	public void insertObject(String name, byte[] obj) {
		// Bound parameters pass name and blob as given, so no quoting is needed. name has no
		// unique constraint, so the same name can be inserted more than once.
		Object[] params = new Object[] {name,  obj};
		mSQLiteDatabase.execSQL("insert into tab_objects(name, obj) values (?,?)", params);
	}
	
	//获取对象数据
	public ByteArrayInputStream selectObject(String name) {
		// Stays null when no row matches, which is what callers receive in that case.
		ByteArrayInputStream bais = null;
		
		//单引号转义，防止SQL注入
		Cursor c =
		getDatas("select obj from tab_objects where name='"+String.valueOf(name).replace("'", "''")+"'");
		
		// Only the first returned row is read; with duplicate names and no ORDER BY, which row
		// comes first is up to SQLite.
		if(c.moveToFirst()) {
			bais = new ByteArrayInputStream(c.getBlob(0));
		}
		// The cursor is closed on both the match and no-match paths; the stream holds the blob
		// bytes, so it is still usable after the cursor is closed.
		c.close();
		
		return bais;
	}
}
