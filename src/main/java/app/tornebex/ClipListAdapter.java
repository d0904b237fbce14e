/*
 * A list adapter for recorded clips, where each clip is shown in a SwipeDeleteView row with a
 * thumbnail, a title and a file size. setClips must run before any row is bound, because it
 * creates the thumbnail path cache that getView reads and fills. Taps reach onClick through view
 * tags. A thumbnail tap opens a preview. A title tap opens the presenter's edit panel. A delete
 * tap deletes the clip. onDeleted is the VideoChangeListener callback that each bound clip is
 * registered with. It drops the clip and its cached path, then calls refresh, which also reports
 * the new count to the presenter.
 */
package app.tornebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

import app.recorder.preview.PreviewActivity;
import app.ui.ViewHelper;
import milalia.internal.RecordedVideo;
import milalia.internal.MilaLiaLog;
import milalia.internal.VideoChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClipListAdapter extends BaseAdapter implements VideoChangeListener, View.OnClickListener {

	/**
	 * Set only by setClips and held by reference. It stays null until that call, and getCount then
	 * reports 0.
	 */
	private ArrayList clips;
	/**
	 * Maps a clip id to the path that BitmapHelper.saveBitmap returned for its centered thumbnail.
	 * It is recreated empty by each setClips call.
	 */
	private HashMap thumbnailPaths;
	LocalVideoPresenter listener;
	private int width;
	private int height;

	public ClipListAdapter(LocalVideoPresenter lv) {
		listener = lv;
		// Fixed thumbnail size of 105 x 62 dip in pixels. It is used both as the scale width and
		// as the centering canvas.
		width = ViewHelper.dipToPx(105);
		height = ViewHelper.dipToPx(62);
	}

	/**
	 * Draws src at the left edge, centered vertically on a fixed-size canvas. For example, a 62 px
	 * tall canvas and a 40 px tall src give top (62-40)/2 = 11. A taller src gives a negative top
	 * and is cropped equally above and below.
	 */
	private Bitmap centerBitmap(View vParent, Bitmap src) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int bw = src.getHeight();
		int top = (height - bw) / 2;
		canvas.drawBitmap(src, 0, top, paint);
		return result;
	}

	/**
	 * Falls back from the clip's text to its title, then to a string resource. A value that is
	 * null or only whitespace counts as missing, and the last fallback is an empty string.
	 */
	private String getClipTitle(RecordedVideo v, Context context) {
		String name = v.getText();
		if (name == null || TextUtils.isEmpty(name.trim())) {
			name = v.getTitle();
			if (name == null || TextUtils.isEmpty(name.trim())) {
				name = context.getString(ResHelper.getStringRes(context, "srec_share_a_video_clip"));
				if (name == null || TextUtils.isEmpty(name.trim())) {
					name = "";
				}
			}
		}
		return name;
	}

	public RecordedVideo getClip(int position) {
		return (RecordedVideo) clips.get(position);
	}

	/**
	 * Rows are always created here as SwipeDeleteView, so the cast of a recycled convertView
	 * holds. The row's tag holds the clip, and each clickable child's tag holds the row, so
	 * onClick can reach the clip from any child.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new SwipeDeleteView(parent.getContext());
		}

		SwipeDeleteView holder = (SwipeDeleteView) convertView;
		RecordedVideo v = getClip(position);
		v.setListener(this);
		holder.setTag(v);
		holder.thumbnail.setTag(holder);
		holder.thumbnail.setOnClickListener(this);

		// On the first bind the thumbnail is scaled, centered, saved and its path remembered.
		// Later binds load the saved file instead. Any failure is only logged, and the row then
		// keeps whatever background it already had.
		try {
			String coverPath = (String) thumbnailPaths.get(v.getId());
			Bitmap bm;
			if (TextUtils.isEmpty(coverPath)) {
				bm = v.scaleThumbnail(width);
				bm = centerBitmap(holder.thumbnail, bm);
				String uri = BitmapHelper.saveBitmap(parent.getContext(), bm);
				thumbnailPaths.put(v.getId(), uri);
			} else {
				bm = BitmapHelper.getBitmap(coverPath);
			}
			// setBackground exists only from API 16, so older releases use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				holder.thumbnail.setBackground(new BitmapDrawable(parent.getResources(), bm));
			} else {
				holder.thumbnail.setBackgroundDrawable(new BitmapDrawable(parent.getResources(), bm));
			}
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}

		holder.titleText.setText(getClipTitle(v, parent.getContext()));
		holder.titleText.setTag(holder);
		holder.titleText.setOnClickListener(this);

		holder.uploadProgress.setVisibility(View.INVISIBLE);
		holder.actionDivider.setVisibility(View.INVISIBLE);
		holder.uploadText.setVisibility(View.INVISIBLE);

		holder.sizeText.setVisibility(View.VISIBLE);
		try {
			// The MB decimal is truncated, not rounded. For example, 2600 KB gives 2600/1024 = 2
			// and a remainder of 552, and 552*10/1024 = 5, so it shows "2.5 MB". Anything under 1
			// KB shows as "1 KB".
			int sizeInK = (int) (v.getFileSize() / 1024);
			if (sizeInK < 1) {
				holder.sizeText.setText("1 KB");
			} else if (sizeInK < 1024) {
				holder.sizeText.setText(sizeInK + " KB");
			} else {
				int mod = sizeInK % 1024;
				holder.sizeText.setText(sizeInK / 1024 + "." + mod * 10 / 1024 + " MB");
			}
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}

		holder.deleteText.setTag(holder);
		holder.deleteText.setOnClickListener(this);

		return convertView;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The count goes to the presenter before the list is notified. A null presenter skips only the
	 * count.
	 */
	public void refresh() {
		if (listener != null) {
			listener.showCount(getCount());
		}
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return getClip(position);
	}

	@Override
	public void onUpdated(RecordedVideo v) {
	}

	/**
	 * Matches by id rather than by instance. Nothing changes if the id is not in the list.
	 */
	@Override
	public void onDeleted(RecordedVideo v) {
		long id = v.getId();
		RecordedVideo found = null;
		Iterator i = clips.iterator();
		while (i.hasNext()) {
			RecordedVideo clp = (RecordedVideo) i.next();
			if (clp.getId() == id) {
				found = clp;
				break;
			}
		}
		if (found != null) {
			clips.remove(found);
			thumbnailPaths.remove(id);
			refresh();
		}
	}

	/**
	 * The tapped view must be one of the three children tagged in getView, since its tag is cast
	 * to the row.
	 */
	public void onClick(View v) {
		SwipeDeleteView holder = (SwipeDeleteView) v.getTag();
		RecordedVideo clip = (RecordedVideo) holder.getTag();
		if (v.equals(holder.thumbnail)) {
			PreviewActivity activity = new PreviewActivity();
			activity.setVideo(clip);
			activity.show(v.getContext(), null);
		} else if (v.equals(holder.titleText)) {
			// Each tap installs new cancel and confirm listeners, which replace the previous ones.
			// That way, confirm always saves the clip whose title was tapped.
			listener.getPanel().dialogOverlay.setVisibility(View.VISIBLE);
			listener.getPanel().titleEditText.setText(holder.titleText.getText());
			listener.getPanel().cancelButton.setOnClickListener(new HidePanelListener(this));
			listener.getPanel().confirmButton.setOnClickListener(new CommentSubmitListener(this, clip));
		} else if (v.equals(holder.deleteText)) {
			clip.delete();
		}
	}

	/**
	 * Resets the thumbnail cache along with the list, so paths from an earlier list are not
	 * reused.
	 */
	public void setClips(ArrayList c) {
		clips = c;
		thumbnailPaths = new HashMap();
	}

	public int getCount() {
		return clips == null ? 0 : clips.size();
	}
}
