package com.ta.utdid2.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.b.a.i;

import java.io.File;
import java.util.Map;

/*
 *	负责双存储读写的工作
 *  如果有外部存储，则会比较外部存储和内部存储的时间戳，同步较新的一份，之后的写操作同时作用于两份存储
 */
public class c_2 {
	/**
	 * Holds a SharedPreferences copy and an external-storage copy of the same data. Writes go to
	 * both, and reads try local first.
	 */
	private String e = "";
	private String f = "";
	private boolean g = false;
	private boolean h = false;		//是否可以读外部存储
	private boolean i_2 = false;		//是否可以写外部存储

	private SharedPreferences a = null;	//内部存储句柄
	private b a_5 = null;			//外部存储句柄

	private SharedPreferences.Editor a_6 = null;
	private b.a_2 a_7 = null;

	private Context mContext = null;
	private d a_8 = null;
	private boolean j = false;

	/*
	 * c_2的构造方法:
	 * Context ctx 上下文环境
	 * String dir 外部存储目录名
	 * String prefName Preferences文件名
	 * boolean mergeByTime 为true时按 t2 时间戳合并两份存储
	 */
	public c_2(Context ctx, String dir, String prefName, boolean primary, boolean mergeByTime){
		this.g = primary;
		this.j = mergeByTime;

		this.e = prefName;
		this.f = dir;
		this.mContext = ctx;

		// A value of 0 means the copy is missing or has no timestamp.
		long timestamp1 = 0;
		long timestamp2 = 0;

		//read preferences time stamp
		if (ctx != null){
			a = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			timestamp1 = a.getLong("t", 0);
		}

		String state = null;

		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null or empty state, for example when the call above threw, is treated as unreadable
		// storage.
		if (i.a(state)) {
			// we can not read the media
			i_2 = false;
			h = false;
		} else if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			i_2 = true;
			h = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			i_2 = false;
			h = true;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need  to know is we can neither read nor write
			i_2 = false;
			h = false;
		}

		// no sdcard and no context, nothing need to do.
		if (h || i_2){
			//open external store
			if (ctx != null && !i.a(dir)){
				a_8 = a(dir);
			}

			//open external preferences, and read preferences' time stamp
			if (a_8 != null){
				try{
					a_5 = a_8.a(prefName, Context.MODE_PRIVATE);
					timestamp2 = a_5.getLong("t", 0);

					// Without mergeByTime, "t" (set on each commit) picks the newer copy. On a
					// tie, local wins and overwrites external.
					if(!mergeByTime) {
						//copy the latest preferences
						if (timestamp1 > timestamp2) {     //copy data from local store to disk
							a(a, a_5);

							//after copy, we should reopen the external preferences
							a_5 = a_8.a(prefName, Context.MODE_PRIVATE);
						} else if (timestamp1 < timestamp2) { //copy data from disk to local preferences store
							a(a_5, a);

							//After copy, reopen the local preferences
							a = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
						} else if (timestamp1 == timestamp2) {
							a(a, a_5);

							//After copy, reopen the external preferences
							a_5 = a_8.a(prefName, Context.MODE_PRIVATE);
						}
					}else{
						//compare the "t2" time stamps instead
						timestamp1 = a.getLong("t2", 0);
						timestamp2 = a_5.getLong("t2", 0);

						if (timestamp1 < timestamp2 && timestamp1 > 0){
							a(a, a_5);
							a_5 = a_8.a(prefName, Context.MODE_PRIVATE);
						}
						else if(timestamp1 > timestamp2 && timestamp2 > 0){
							a(a_5, a);
							a = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
						}
						else if(timestamp1 == 0 && timestamp2 > 0){
							a(a_5, a);
							a = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
						}
						else if (timestamp2 == 0 && timestamp1 > 0){
							a(a, a_5);
							a_5 = a_8.a(prefName, Context.MODE_PRIVATE);
						}
						else if (timestamp1 == timestamp2){
							a(a, a_5);
							a_5 = a_8.a(prefName, Context.MODE_PRIVATE);
						}
					}
				}catch (Exception e){

				}
			}
		} // no sdcard, do nothing


		//init timestamp
		if (timestamp1 == timestamp2) {
			if(timestamp1 != 0 || timestamp2 != 0) {
				return;
			}
		}

		long timestamp = System.currentTimeMillis();

		// With mergeByTime, "t2" is written only when neither copy has one, so an existing
		// creation time is never moved forward.
		if(!mergeByTime || (mergeByTime && (timestamp1 == 0 && timestamp2 == 0))){
			//record the current time as "t2"
			if (a != null) {
				SharedPreferences.Editor editor = a.edit();
				editor.putLong("t2", timestamp);
				editor.commit();
			}
			try {
				if (a_5 != null) {
					b.a_2 editor = a_5.a();
					editor.a("t2", timestamp);
					editor.commit();
				}
			} catch (Exception e) {

			}

		}
	}

    /*
     *	打开外部存储，返回 d的对象
     */
	private d a(String dir) {
		// Returns null and leaves a_8 unchanged when the external root is unavailable.
		File externalRootDir = a_5(dir);
		d result = null;

		if (externalRootDir != null) {
			a_8 = new d(externalRootDir.getAbsolutePath());
			result = a_8;
		}
		return result;
	}


    /*
     *	获取外部存储文件，如果已有目录 返回包含该目录的File对象
     *  如果没有目录 根据目录名新建目录  返回包含该目录的File对象
     */
	private File a_5(String dir) {
		// Creates <external root>/<dir>; a failed mkdirs is not reported here.
		File externalStorageDir = Environment.getExternalStorageDirectory();
		File resultDir = null;

		if (externalStorageDir != null) {
			resultDir = new File(String.format("%s%s%s", externalStorageDir.getAbsolutePath(), File.separator, dir));
			if (resultDir != null && !resultDir.exists()){
				resultDir.mkdirs();
			}
		}
		return resultDir;
	}

	//copy preferences to external store
	private void a(SharedPreferences src, b dest) {
		if (src != null && dest != null && dest != null) {

			b.a_2 destEditor = dest.a();

			if (destEditor != null) {
				// The destination is cleared first, so the copy replaces its contents rather than
				// merging. Values of types other than the five listed are dropped.
				destEditor.b();

				Map<String, ?> map = src.getAll();
				for (Map.Entry<String, ?> newVal : map.entrySet()) {
					String key = newVal.getKey();
					Object val = newVal.getValue();

					if (val instanceof String) {
						destEditor.a(key, (String) val);
					} else if (val instanceof Integer) {
						destEditor.a(key, ((Integer) val).intValue());
					} else if (val instanceof Long) {
						destEditor.a(key, ((Long) val).longValue());
					} else if (val instanceof Float) {
						destEditor.a(key, ((Float) val).floatValue());
					} else if (val instanceof Boolean) {
						destEditor.a(key, ((Boolean) val).booleanValue());
					}
				}

				destEditor.commit();
			}
		}
	}

	//copy external store to local preferences
	private void a(b src, SharedPreferences dest) {
		if (src != null && dest != null && dest != null) {
			SharedPreferences.Editor destEditor = dest.edit();
			if (destEditor != null) {
				// Clears the local copy before copying, so local-only keys are lost.
				destEditor.clear();
				Map<String, ?> map = src.getAll();
				for (Map.Entry<String, ?> newVal : map.entrySet()) {
					String key = newVal.getKey();
					Object val = newVal.getValue();

					if (val instanceof String) {
						destEditor.putString(key, (String) val);
					} else if (val instanceof Integer) {
						destEditor.putInt(key, (Integer) val);
					} else if (val instanceof Long) {
						destEditor.putLong(key, (Long) val);
					} else if (val instanceof Float) {
						destEditor.putFloat(key, (Float) val);
					} else if (val instanceof Boolean) {
						destEditor.putBoolean(key, (Boolean) val);
					}
				}

				destEditor.commit();
			}
		}
	}

	/**
	 * Flushes pending external writes; if that fails, a full commit() is run instead.
	 */
	private boolean b(){
		boolean result = false;
		//sync apply value to disk
		if (a_5 != null){
			result = a_5.a_5();
			if(result == false){
				commit();
			}
		}
		return result;
	}

	/**
	 * Editors are created lazily and reused until commit. The external editor is only made when
	 * external storage was writable at construction.
	 */
	private void c(){
		if (a_6 == null && a != null){
			a_6 = a.edit();
		}
		if (i_2){
			if (a_7 == null && a_5 != null){
				a_7 = a_5.a();
			}
		}

		b();
	}
	

	public void putString(String key, String value){
		// "t" is reserved for the commit timestamp and cannot be set by callers; empty keys are
		// ignored.
		if (i.a(key) || key.equals("t")){
			return;
		}

		this.c();

        /* put in local */
		if (a_6 != null){
			a_6.putString(key, value);
		}

        /* put in external */
		if (a_7 != null){
			a_7.a(key, value);
		}
	}

	public void remove(String key){
		// "t" is reserved and empty keys are ignored, matching putString.
		if (i.a(key) || key.equals("t")){
			return;
		}

		this.c();

        /* remove from local */
		if (a_6 != null){
			a_6.remove(key);
		}

        /* remove from external */
		if (a_7 != null){
			a_7.a(key);
		}
	}

	/**
	 * Commits both copies and returns true only if both succeed. A side that has no editor counts
	 * as success.
	 */
	public boolean commit(){
		long timetamp = System.currentTimeMillis();
		boolean localResult = true;
		boolean externalResult = true;

		if (a_6 != null) {
			//write time stamp
			if (!j){
				if(a != null) {
					a_6.putLong("t", timetamp);
				}
			}

			localResult = a_6.commit();
		}

		if(a != null){
			//reopen the shared preferences
			if(mContext != null){
				a = mContext.getSharedPreferences(this.e, Context.MODE_PRIVATE);
			}
		}

		String state = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!i.a(state)) {
			// if external store not existed
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				//sdcard is mounted, reload external store
				if (a_5 == null) {
					d externalStore = a(f);
					if (externalStore != null) {
						a_5 = externalStore.a(this.e, Context.MODE_PRIVATE);

						//sync local store data to external store; with mergeByTime, as on opening,
						//the external copy wins only with the older "t2"
						long t1 = a == null ? 0 : a.getLong("t2", 0);
						long t2 = a_5.getLong("t2", 0);
						if (!j || t2 == 0 || (t1 > 0 && t1 <= t2)) {
							a(a, a_5);
						} else {
							a(a_5, a);
						}

						a_7 = a_5.a();
					}
				} else {
					if (a_7 != null) {
						externalResult = a_7.commit();
					}
				}
			}

			if (state.equals(Environment.MEDIA_MOUNTED) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && a_5 != null)) {
				//reopen the external shared preferences
				try {
					if (a_8 != null) {
						a_5 = a_8.a(this.e, Context.MODE_PRIVATE);
					}
				} catch (Exception e) {

				}
			}
		}

		return (localResult && externalResult);
	}

	/**
	 * An empty local value falls through to the external copy. A missing key yields "" and never
	 * null from this method.
	 */
	public String getString(String key){
		String result = "";
		b();
        /* read from local store first */
		if (a != null){
			result = a.getString(key, "");
			if (!i.a(result)){
				return result;
			}
		}

		/* not exist in local store, read from external store */
		if (a_5 != null){
			result = a_5.getString(key, "");
		}

		return result;
	}
}
