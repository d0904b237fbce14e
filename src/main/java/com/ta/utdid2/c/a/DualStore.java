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
public class DualStore {
	/**
	 * Holds a SharedPreferences copy and an external-storage copy of the same data. Writes go to
	 * both, and reads try local first.
	 */
	private String prefName = "";
	private String dir = "";
	private boolean primary = false;
	private boolean canReadExternal = false;		//是否可以读外部存储
	private boolean canWriteExternal = false;		//是否可以写外部存储

	private SharedPreferences localPrefs = null;	//内部存储句柄
	private b externalPrefs = null;			//外部存储句柄

	/**
	 * The pending local and external editors. They are opened by openEditors and written by
	 * commit.
	 */
	private SharedPreferences.Editor a_6 = null;
	private b.a_2 a_7 = null;

	private Context mContext = null;
	private d externalFolder = null;
	private boolean mergeByTime = false;

	/*
	 * DualStore的构造方法:
	 * Context ctx 上下文环境
	 * String dir 外部存储目录名
	 * String prefName Preferences文件名
	 * boolean mergeByTime 为true时按 t2 时间戳合并两份存储
	 */
	public DualStore(Context ctx, String dir, String prefName, boolean primary, boolean mergeByTime){
		this.primary = primary;
		this.mergeByTime = mergeByTime;

		this.prefName = prefName;
		this.dir = dir;
		this.mContext = ctx;

		// A value of 0 means the copy is missing or has no timestamp.
		long timestamp1 = 0;
		long timestamp2 = 0;

		//read preferences time stamp
		if (ctx != null){
			localPrefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			// "t" is the commit time, written into the local copy by commit() when mergeByTime is
			// off.
			timestamp1 = localPrefs.getLong("t", 0);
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
			canWriteExternal = false;
			canReadExternal = false;
		} else if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			canWriteExternal = true;
			canReadExternal = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			canWriteExternal = false;
			canReadExternal = true;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need  to know is we can neither read nor write
			canWriteExternal = false;
			canReadExternal = false;
		}

		// no sdcard and no context, nothing need to do.
		if (canReadExternal || canWriteExternal){
			//open external store
			if (ctx != null && !i.a(dir)){
				// openExternalFolder also stores the folder in externalFolder, whether or not its
				// result is assigned here.
				externalFolder = openExternalFolder(dir);
			}

			//open external preferences, and read preferences' time stamp
			if (externalFolder != null){
				try{
					externalPrefs = externalFolder.a(prefName, Context.MODE_PRIVATE);
					timestamp2 = externalPrefs.getLong("t", 0);

					// Without mergeByTime, "t" (set on each commit) picks the newer copy. On a
					// tie, local wins and overwrites external.
					if(!mergeByTime) {
						//copy the latest preferences
						if (timestamp1 > timestamp2) {     //copy data from local store to disk
							copy(localPrefs, externalPrefs);

							//after copy, we should reopen the external preferences
							externalPrefs = externalFolder.a(prefName, Context.MODE_PRIVATE);
						} else if (timestamp1 < timestamp2) { //copy data from disk to local preferences store
							copy(externalPrefs, localPrefs);

							//After copy, reopen the local preferences
							localPrefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
						} else if (timestamp1 == timestamp2) {
							copy(localPrefs, externalPrefs);

							//After copy, reopen the external preferences
							externalPrefs = externalFolder.a(prefName, Context.MODE_PRIVATE);
						}
					}else{
						//compare the "t2" time stamps instead
						timestamp1 = localPrefs.getLong("t2", 0);
						timestamp2 = externalPrefs.getLong("t2", 0);

						// From here timestamp1 and timestamp2 hold the "t2" values, which the
						// check at the end of the constructor uses. The copy with the smaller
						// non-zero "t2" wins: local 100 and external 200 copies local over
						// external.
						if (timestamp1 < timestamp2 && timestamp1 > 0){
							copy(localPrefs, externalPrefs);
							externalPrefs = externalFolder.a(prefName, Context.MODE_PRIVATE);
						}
						else if(timestamp1 > timestamp2 && timestamp2 > 0){
							copy(externalPrefs, localPrefs);
							localPrefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
						}
						else if(timestamp1 == 0 && timestamp2 > 0){
							copy(externalPrefs, localPrefs);
							localPrefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
						}
						else if (timestamp2 == 0 && timestamp1 > 0){
							copy(localPrefs, externalPrefs);
							externalPrefs = externalFolder.a(prefName, Context.MODE_PRIVATE);
						}
						else if (timestamp1 == timestamp2){
							copy(localPrefs, externalPrefs);
							externalPrefs = externalFolder.a(prefName, Context.MODE_PRIVATE);
						}
					}
				}catch (Exception e){

				}
			}
		} // no sdcard, do nothing


		//init timestamp
		if (timestamp1 == timestamp2) {
			// Equal non-zero stamps mean both copies already agree, so nothing more is written.
			if(timestamp1 != 0 || timestamp2 != 0) {
				return;
			}
		}

		// Without mergeByTime, this point is reached whenever the two "t" stamps differed or both
		// were 0. "t2" is then reset to now in both copies.
		long timestamp = System.currentTimeMillis();

		// With mergeByTime, "t2" is written only when neither copy has one, so an existing
		// creation time is never moved forward.
		if(!mergeByTime || (mergeByTime && (timestamp1 == 0 && timestamp2 == 0))){
			//record the current time as "t2"
			if (localPrefs != null) {
				SharedPreferences.Editor editor = localPrefs.edit();
				editor.putLong("t2", timestamp);
				editor.commit();
			}
			try {
				if (externalPrefs != null) {
					b.a_2 editor = externalPrefs.a();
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
	private d openExternalFolder(String dir) {
		// Returns null and leaves a_8 unchanged when the external root is unavailable.
		File externalRootDir = getExternalDir(dir);
		d result = null;

		if (externalRootDir != null) {
			// commit() later reuses this field to reopen the external copy.
			externalFolder = new d(externalRootDir.getAbsolutePath());
			result = externalFolder;
		}
		return result;
	}


    /*
     *	获取外部存储文件，如果已有目录 返回包含该目录的File对象
     *  如果没有目录 根据目录名新建目录  返回包含该目录的File对象
     */
	private File getExternalDir(String dir) {
		// Creates <external root>/<dir>; a failed mkdirs is not reported here.
		File externalStorageDir = Environment.getExternalStorageDirectory();
		File resultDir = null;

		if (externalStorageDir != null) {
			// For example, root "/sdcard" and dir "abc" give "/sdcard/abc".
			resultDir = new File(String.format("%s%s%s", externalStorageDir.getAbsolutePath(), File.separator, dir));
			if (resultDir != null && !resultDir.exists()){
				resultDir.mkdirs();
			}
		}
		return resultDir;
	}

	//copy preferences to external store
	private void copy(SharedPreferences src, b dest) {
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
	private void copy(b src, SharedPreferences dest) {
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

				// On commit, Android applies clear() before the puts whatever the call order, so
				// the copied keys survive.
				destEditor.commit();
			}
		}
	}

	/**
	 * Flushes pending external writes; if that fails, a full commit() is run instead.
	 */
	private boolean syncExternal(){
		boolean result = false;
		//sync apply value to disk
		if (externalPrefs != null){
			result = externalPrefs.a_5();
			if(result == false){
				// This commit also writes the pending local edits and a new "t". openEditors and
				// getString both reach this path.
				commit();
			}
		}
		return result;
	}

	/**
	 * Editors are created lazily and reused until commit. The external editor is only made when
	 * external storage was writable at construction.
	 */
	private void openEditors(){
		if (a_6 == null && localPrefs != null){
			a_6 = localPrefs.edit();
		}
		// canWriteExternal is fixed at construction; commit() can still create the external editor
		// later.
		if (canWriteExternal){
			if (a_7 == null && externalPrefs != null){
				a_7 = externalPrefs.a();
			}
		}

		syncExternal();
	}
	

	public void putString(String key, String value){
		// "t" is reserved for the commit timestamp and cannot be set by callers; empty keys are
		// ignored.
		if (i.a(key) || key.equals("t")){
			return;
		}

		this.openEditors();

        /* put in local */
		if (a_6 != null){
			// For SharedPreferences, a null value removes the key.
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

		this.openEditors();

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
			if (!mergeByTime){
				if(localPrefs != null) {
					// Only the local copy gets "t" here. The external copy gets one only through
					// copy(), so on the next construction the local copy counts as newer and is
					// copied over the external one.
					a_6.putLong("t", timetamp);
				}
			}

			localResult = a_6.commit();
		}

		if(localPrefs != null){
			//reopen the shared preferences
			if(mContext != null){
				localPrefs = mContext.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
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
				if (externalPrefs == null) {
					// Reached when external storage was missing at construction. The local commit
					// above has already run, so the copy below carries this commit's edits as
					// well.
					d externalStore = openExternalFolder(dir);
					if (externalStore != null) {
						externalPrefs = externalStore.a(this.prefName, Context.MODE_PRIVATE);

						//sync local store data to external store; with mergeByTime, as on opening,
						//the external copy wins only with the older "t2"
						long t1 = localPrefs == null ? 0 : localPrefs.getLong("t2", 0);
						long t2 = externalPrefs.getLong("t2", 0);
						// With mergeByTime, local 100 and external 200 copies local to external,
						// while local 300 and external 200 copies external to local.
						if (!mergeByTime || t2 == 0 || (t1 > 0 && t1 <= t2)) {
							copy(localPrefs, externalPrefs);
						} else {
							copy(externalPrefs, localPrefs);
						}

						// Edits made before this point went only to the local copy, so this commit
						// writes nothing through the new external editor.
						a_7 = externalPrefs.a();
					}
				} else {
					if (a_7 != null) {
						externalResult = a_7.commit();
					}
				}
			}

			if (state.equals(Environment.MEDIA_MOUNTED) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalPrefs != null)) {
				//reopen the external shared preferences
				try {
					if (externalFolder != null) {
						externalPrefs = externalFolder.a(this.prefName, Context.MODE_PRIVATE);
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
		// This call may commit pending edits (see syncExternal).
		syncExternal();
        /* read from local store first */
		if (localPrefs != null){
			result = localPrefs.getString(key, "");
			if (!i.a(result)){
				return result;
			}
		}

		/* not exist in local store, read from external store */
		if (externalPrefs != null){
			result = externalPrefs.getString(key, "");
		}

		return result;
	}
}
