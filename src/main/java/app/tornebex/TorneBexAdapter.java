/*
 * A pager adapter that shows clips as pages of a 3 x 4 grid of VideoThumbView cells. loadClips
 * shows a loading dialog and starts LoadClipsThread. That thread's callback appends clips to the
 * shared list, then calls updatePageCount and invalidate. getView builds each page's grid once and
 * binds every cell to the clip at its absolute index, hiding cells past the end. Thumbnails are
 * cached as JPEG files named by clip id in the cache "images" folder. Deletions reported to
 * onDeleted, or requested through a preview result, shrink the list and the page count.
 */
package app.tornebex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mob.tools.gui.ViewPagerAdapter;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

import app.ui.ViewHelper;
import milalia.internal.RecordedVideo;
import milalia.internal.MilaLiaContext;
import milalia.internal.MilaLiaLog;
import milalia.internal.VideoChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TorneBexAdapter extends ViewPagerAdapter implements VideoChangeListener {

	/**
	 * Package-visible so LoadClipsCallback can append loaded clips. It is created empty in the
	 * constructor.
	 */
	ArrayList clips;
	private Context context;
	private int spacing;

	private int pageCount;
	/**
	 * Gives 12 cells per page. Paging and cell indexing both use this product.
	 */
	private final int rowCount = 3, columnCount = 4;

	/**
	 * Shown by loadClips and dismissed by LoadClipsCallback once loading ends.
	 */
	Dialog loadingDialog;

	public TorneBexAdapter(Context context) {
		this.context = context;
		spacing = ViewHelper.dipToPx(6);
		clips = new ArrayList();
	}

	/**
	 * The canvas takes its size from the view's layout params, which getView sets to the cell
	 * size, so the result matches the cell exactly.
	 */
	private Bitmap centerBitmap(View vParent, Bitmap src) {
		int top;
		int width = vParent.getLayoutParams().width;
		int height = vParent.getLayoutParams().height;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int bw = src.getHeight();
		top = (height - bw) / 2;
		canvas.drawBitmap(src, 0, top, paint);
		return bitmap;
	}

	/**
	 * Writes a quality-80 JPEG to the same id-named path that getThumbnailPath checks, so the next
	 * bind of this clip loads from disk.
	 */
	private String saveThumbnail(RecordedVideo clip, Bitmap bm) throws Throwable {
		String dire = ResHelper.getCachePath(context, "images");
		File file = new File(dire, clip.getId() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		fos.flush();
		fos.close();
		return file.getAbsolutePath();
	}

	/**
	 * n is an absolute clip index. Cells past the end become INVISIBLE rather than GONE, so the
	 * last page keeps its grid shape.
	 */
	private void bindCell(int n, VideoThumbView cell) {
		if (n >= clips.size()) {
			cell.setVisibility(View.INVISIBLE);
		} else {
			cell.setVisibility(View.VISIBLE);
			RecordedVideo clip = (RecordedVideo) clips.get(n);
			// Registers this adapter as the clip's VideoChangeListener, so onDeleted receives its
			// callbacks.
			clip.setListener(this);
			try {
				String coverPath = getThumbnailPath(clip);
				Bitmap bm;
				if (TextUtils.isEmpty(coverPath)) {
					bm = clip.scaleThumbnail(cell.thumbnail.getLayoutParams().width);
					bm = centerBitmap(cell.thumbnail, bm);
					saveThumbnail(clip, bm);
				} else {
					bm = BitmapHelper.getBitmap(coverPath);
				}
				if (Build.VERSION.SDK_INT >= 16) {
					cell.thumbnail.setBackground(new BitmapDrawable(context.getResources(), bm));
				} else {
					cell.thumbnail.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
				}
			} catch (Throwable t) {
				MilaLiaLog.getLogger().w(t);
			}

			// Sizes under 1 KB show as "1 KB". For MB, the decimal is the tenths of a MB in the
			// remainder, e.g. 1536 KB gives mod 512 and shows "1.5 MB".
			try {
				int sizeInK = (int) (clip.getFileSize() / 1024);
				if (sizeInK < 1) {
					cell.sizeLabel.setText("1 KB");
				} else if (sizeInK < 1024) {
					cell.sizeLabel.setText(sizeInK + " KB");
				} else {
					int mod = sizeInK % 1024;
					cell.sizeLabel.setText(sizeInK / 1024 + "." + mod * 10 / 1024 + " MB");
				}
			} catch (Throwable t) {
				MilaLiaLog.getLogger().w(t);
			}

			try {
				// Duration divided by 1000 and truncated, with a minimum of 1. For example, 400
				// gives 0 and is then shown as 1.
				int time = (int) (clip.getDuration() / 1000);
				if (time < 1) {
					time = 1;
				}
				cell.dateLabel.setText(MilaLiaContext.formatTime(time));
			} catch (Throwable t) {
				MilaLiaLog.getLogger().w(t);
			}
			cell.infoBar.setVisibility(View.VISIBLE);

			cell.overlay.setVisibility(View.INVISIBLE);
			cell.centerLabel.setVisibility(View.INVISIBLE);
			// A new listener is set on every bind, so a reused cell opens the clip it now shows.
			cell.setOnClickListener(new ClipClickListener(this, clip));
		}
	}

	/**
	 * Makes this adapter the clip's listener again before acting. The delete happens only when the
	 * key "deleteOnFinish" is present, whatever its value.
	 */
	void handleEditResult(HashMap<String, Object> res, RecordedVideo clip) {
		if (clip != null) {
			clip.setListener(this);
			if (res != null && res.containsKey("deleteOnFinish")) {
				clip.delete();
			}
		}
	}

	private String getThumbnailPath(RecordedVideo v) {
		String dire = ResHelper.getCachePath(context, "images");
		File file = new File(dire, v.getId() + ".jpg");
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/**
	 * Ceiling division by 12. For example, 13 clips give 13/12 = 1, and since 12 < 13 the result
	 * becomes 2 pages. 24 clips give exactly 2 pages, and 0 clips give 0.
	 */
	final void updatePageCount() {
		if (clips == null) {
			this.pageCount = 0;
		}

		this.pageCount = clips.size() / (rowCount * columnCount);
		if (this.pageCount * (rowCount * columnCount) < clips.size()) {
			this.pageCount++;
		}
	}

	public View getView(int pageNum, View convertView, ViewGroup parent) {

		// The grid is built only for a new page view. It has three rows of equal weight, each with
		// four cells of equal weight, and spacer views of spacing pixels between rows and between
		// columns.
		if (convertView == null) {
			int i, j;

			LinearLayout layout;

			layout = new LinearLayout(context);
			convertView = layout;
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams lpRowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lpRowLayout.weight = 1;

			LinearLayout.LayoutParams lpRowSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing);

			LinearLayout.LayoutParams lpDrawable = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lpDrawable.weight = 1;

			LinearLayout.LayoutParams lpColSpace = new LinearLayout.LayoutParams(spacing, LinearLayout.LayoutParams.MATCH_PARENT);

			LinearLayout rowLayout;
			VideoThumbView[] drawables = new VideoThumbView[rowCount * columnCount];

			// Thumbnail size comes from the parent's current size. For example, a width of 1080
			// with a spacing of 18 gives (1080-54)/4 = 256, and a height of 600 gives (600-36)/3 =
			// 188. A reused page keeps the size computed when it was built.
			final int DRAWABLE_WIDTH = (parent.getWidth() - spacing * (columnCount - 1)) / columnCount;
			final int DRAWABLE_HEIGHT = (parent.getHeight() - spacing * (rowCount - 1)) / rowCount;

			for (i = 0; i < rowCount; i++) {
				rowLayout = new LinearLayout(context);
				layout.addView(rowLayout, lpRowLayout);

				for (j = 0; j < columnCount; j++) {
					drawables[i * columnCount + j] = new VideoThumbView(context);
					drawables[i * columnCount + j].thumbnail.getLayoutParams().width = DRAWABLE_WIDTH;
					drawables[i * columnCount + j].thumbnail.getLayoutParams().height = DRAWABLE_HEIGHT;
					rowLayout.addView(drawables[i * columnCount + j], lpDrawable);

					if (j < columnCount - 1) {
						View horizontalSpace = new View(context);
						rowLayout.addView(horizontalSpace, lpColSpace);
					}
				}

				if (i < rowCount - 1) {
					View space = new View(context);
					layout.addView(space, lpRowSpace);
				}
			}

			// Cells are stored row by row, so the cell at row i and column j is at i*4+j.
			layout.setTag(drawables);
		}

		VideoThumbView[] drawables = (VideoThumbView[]) convertView.getTag();
		for (int i = 0; i < drawables.length; i++) {
			// Cell i on page p shows clip p*12+i. For example, page 1, cell 0 shows clip 12.
			bindCell(pageNum * (rowCount * columnCount) + i, drawables[i]);
		}

		return convertView;
	}

	/**
	 * Any dialog still showing is dismissed before being replaced. The loaded clips are appended
	 * to clips, which is not cleared here.
	 */
	public void loadClips() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = ViewHelper.createLoadingDialog(context);
		loadingDialog.show();
		new LoadClipsThread(TorneBexAdapter.this).start();
	}

	@Override
	public void onUpdated(RecordedVideo v) {
	}

	/**
	 * Matches by id, then recomputes pages and redraws only when a clip was removed.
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
			updatePageCount();
			invalidate();
		}
	}

	/**
	 * Reports pages, not clips. It stays 0 until updatePageCount first runs.
	 */
	public int getCount() {
		return pageCount;
	}

}
