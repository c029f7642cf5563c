/*
 * Shows a list of ImageInfo entries in a ViewPager. The static start methods pack the list, the
 * start index and the clicked view's screen rect into the Intent, and a static launching flag
 * drops a second launch until finish or onDestroy clears it. onCreate reads the extras, builds the
 * views from LargeImageLayout, then wires the ScaleImageAlbumAdapter and its listeners. Below API
 * 11, or with zero columns, the pager shows at once. Otherwise a SmoothImageView grows from the
 * clicked cell and, on back, shrinks to the cell of the current page. Subclasses load the images
 * and may add long-press dialog items.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zallarix.lib.log.Logger;
import com.zallarix.lib.showlargeimage.util.ImageUtils;

import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;

/**
 * 该类采用 ViewPager 显示所有滑动的图片
 */
public abstract class LargeImageActivity extends Activity {

  /**
   * 打开点
   */
  public static final PointF ORIGIN_POINT = new PointF(0, 0);

  /**
   * 界面打开期间为true，防止重复打开
   */
  private static boolean launching = false;

  protected LargeImageLayout browseView;

  /**
   * Taken from browseView in initViews; it is null before that.
   */
  ViewPager viewPager;

  /**
   * 进入和退出动画使用的图片
   */
  public SmoothImageView smoothImageView = null;

  /**
   * 所有图片
   */
  public ArrayList<ImageInfo> imageList;

  /**
   * 当前点击的的view的列数位置
   */
  public int currentIndex;

  /**
   * 点击view在屏幕上的X坐标
   */
  private int locationX;
  /**
   * 点击view在屏幕上的Y坐标
   */
  private int locationY;

  /**
   * 打开view的宽度和高度
   */
  private int imageWidth;
  private int imageHeight;

  /**
   * 横纵间隔
   */
  private int horizontalSpacing;
  private int verticalSpacing;

  /**
   * 每行展示列数
   */
  private int columnCount;

  /**
   * Built in setupPager; finish sets its ready flag.
   */
  protected ScaleImageAlbumAdapter pagerAdapter;

  @SuppressWarnings("unchecked") public static void start(
      final Context context, Class clazz, ArrayList<ImageInfo> images, int currentIndex) {
    // No view is passed, so no location extras are written and the receiver reads zeros for them;
    // the request code is 0.
    startFromView(context, clazz, null, images, currentIndex, 0, 0, 0, false, false, false, 0);
  }

  /**
   * show Big Image
   */

  @SuppressWarnings("unchecked") public static void startFromView(
      final Context context, Class clazz, final View clickView, ArrayList<ImageInfo> images,
      int currentIndex, int columnCount, int horizontalSpacing, int verticalSpacing,
      boolean isNeedShowAlbum, boolean isShowTitle, boolean isShowBottom, int requestCode) {
    // A call made while another screen is open is dropped without notice. The context must be an
    // Activity because of the cast below.
    if (launching == false) {
      launching = true;
      Intent intent = new Intent(context, clazz);
      // These keys must match the ones read in readIntentExtras.
      intent.putExtra("position", currentIndex);
      intent.putExtra("isNeedShowAlbum", isNeedShowAlbum);
      intent.putExtra("isShowTitle", isShowTitle);
      intent.putExtra("isShowBottom", isShowBottom);
      intent.putExtra("urls", images);
      if (clickView != null) {
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("cols", columnCount);
        // The clicked view's pixel size sets the cell size for the enter and exit bounds and the
        // per-cell step in computeExitOffset.
        intent.putExtra("width", clickView.getWidth());
        intent.putExtra("height", clickView.getHeight());
        intent.putExtra("horizontalSpacing", horizontalSpacing);
        intent.putExtra("verticalSpacing", verticalSpacing);
      }
      ((Activity) context).startActivityForResult(intent, requestCode);
    }
  }

  /**
   * Returning false installs NoOpActionListener as the adapter's album listener.
   */
  protected boolean isExtraActionAllowed() {
    return true;
  }

  /**
   * The default null still lets the dialog show, but DialogItemClickListener then only dismisses
   * it.
   */
  protected String[] buildDialogItems(ImageInfo item) {
    return null;
  }

  protected void onDialogItemSelected(ImageInfo item, AdapterView<?> parent, View view,
      int position, long id) {
  }

  /**
   * 选中的位置
   */
  int selectedIndex;

  /**
   * Set by ImageLongClickListener from the page's tag just before showOptionsDialog runs.
   */
  ImageInfo longClickedItem;
  String[] dialogItems = null;

  protected OptionsDialog optionsDialog;

  private ArrayList<Integer> positionHistory = new ArrayList<Integer>();

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    browseView = new LargeImageLayout(this);
    setContentView(browseView);

    // Order matters. The extras decide the branch in initViews and fill the imageList that
    // updateIndicator reads, and setupPager needs viewPager and smoothImageView from initViews.
    readIntentExtras(getIntent());
    initViews();
    updateIndicator();
    this.setupPager();
  }

  protected void updateIndicator() {
    // imageList must be non-null here, so the urls extra is required.
    browseView.setIndicatorMode(0, currentIndex, imageList.size());
  }

  /**
   * 初始化所有数据
   */
  protected void readIntentExtras(Intent intent) {
    currentIndex = intent.getIntExtra("position", 0);
    // currentIndex keeps the position the screen opened at, while selectedIndex follows the
    // visible page through PageChangeListener.
    selectedIndex = currentIndex;

    locationX = intent.getIntExtra("locationX", 0);
    locationY = intent.getIntExtra("locationY", 0);
    int shortSide = DisplayUtils.getShortSide();
    // Only short sides of exactly 720 or 1080 px get a downward shift of 8 or 10 dp; other screens
    // keep the raw Y.
    if (shortSide == 720) {
      locationY += DisplayUtils.dpToPx(8);
    } else if (shortSide == 1080) {
      locationY += DisplayUtils.dpToPx(10);
    }
    imageWidth = intent.getIntExtra("width", 0);
    imageHeight = intent.getIntExtra("height", 0);
    columnCount = intent.getIntExtra("cols", 0);
    columnCount = 0;
    horizontalSpacing = intent.getIntExtra("horizontalSpacing", 0);
    verticalSpacing = intent.getIntExtra("verticalSpacing", 0);

    // 所有展示图片路径
    imageList = (ArrayList<ImageInfo>) intent.getSerializableExtra("urls");
    Logger.log("loations ", locationX + "   " + locationY);
  }

  /**
   * 子类重写此方法，实现图片的加载，回调
   */
  protected abstract void loadImage(ImageInfo imageInfo);

  public void onPageChanged(int position) {
  }

  /**
   * 设置 ViewPager
   */
  protected void initViews() {
    if (ImageUtils.isLegacyAndroid() || columnCount == 0) {
      browseView.showViewPager();
    } else {
      browseView.setupViews();
    }
    viewPager = browseView.getViewPagerFixed();
    smoothImageView = browseView.getSmoothImageView();
    // On each page change the listener updates the counter and selectedIndex.
    viewPager.setOnPageChangeListener(new PageChangeListener(this)
    );
    viewPager.setEnabled(false);
  }

  protected void updateCounter(int position, int preIndex, int total) {
    browseView.onPageSelected(position, preIndex, total);
  }

  /**
   * Only pages the pager currently holds as children are scanned, so a page already dropped is
   * left as it is. A PhotoView animates back to scale 1.0.
   */
  void resetZoomAt(int position) {
    int childCount = viewPager.getChildCount();
    for (int i = 0; i < childCount; i++) {
      FrameLayout childView = (FrameLayout) viewPager.getChildAt(i);
      View subView = childView.getChildAt(0);
      ImageInfo tag = (ImageInfo) childView.getTag();
      // A match needs the very same ImageInfo object from imageList, not an equal one.
      if (tag == imageList.get(position)) {
        if (subView instanceof com.a.a.a.c_2) {
          if (tag.isAnimated()) {
            ((com.a.a.a.c_2) subView).a();
          } else {
            ((com.a.a.a.c_2) subView).a();
          }
        } else if (subView instanceof PhotoView) {
          ((PhotoView) subView).setScale(1.0f, true);
        }
        break;
      }
    }
  }

  @SuppressWarnings("unchecked") protected void setupPager() {
    // Both branches build the same adapter and listeners. The animated branch also adds the
    // loading listener, starts the enter transform and keeps the pager hidden until
    // HideLoadingTask shows it.
    if (ImageUtils.isLegacyAndroid() || columnCount == 0) {
      //不支持动画和zoom
      pagerAdapter = new ScaleImageAlbumAdapter(this, imageList);
      pagerAdapter.setClickListener(new BackClickListener(this));
      pagerAdapter.setLongClickListener(new ImageLongClickListener(this));
      if (!isExtraActionAllowed()) {
        pagerAdapter.setAlbumListener(new NoOpActionListener(this));
      }
      viewPager.setVisibility(View.VISIBLE);
      viewPager.setAdapter(pagerAdapter);
      viewPager.setCurrentItem(currentIndex);
      // selectedIndex still equals currentIndex here, so the counter shows the opening page.
      browseView.onPageSelected(currentIndex, selectedIndex, imageList.size());
    } else {
      pagerAdapter = new ScaleImageAlbumAdapter(this, imageList);
      pagerAdapter.setClickListener(new BackClickListener(this));
      pagerAdapter.setLongClickListener(new ImageLongClickListener(this));
      if (!isExtraActionAllowed()) {
        pagerAdapter.setAlbumListener(new NoOpActionListener(this));
      }
      pagerAdapter.setPreviewListener(new LoadingStateListener(this));

      enterWithAnimation();
      // TransformStateListener finishes the activity once the exit transform reports mode 2.
      smoothImageView.setOnTransformListener(new TransformStateListener(this)
      );
      // INVISIBLE rather than GONE keeps the pager laid out while it is hidden.
      viewPager.setVisibility(View.INVISIBLE);
      viewPager.setAdapter(pagerAdapter);
      viewPager.setCurrentItem(currentIndex);
      browseView.onPageSelected(currentIndex, selectedIndex, imageList.size());
    }

  }

  protected void onBackClicked() {
    onBackPressed();
  }

  private AlphaAnimation exitAnimation;

  /**
   * The transform starts from the clicked view's rect read from the extras, and then the
   * subclass's loadImage is asked for the opening image.
   */
  private void enterWithAnimation() {
    smoothImageView.setVisibility(View.VISIBLE);
    smoothImageView.setEnterBounds(imageWidth, imageHeight, locationX, locationY);
    smoothImageView.startEnterTransform();
    loadCurrentImage();
  }

  private void loadCurrentImage() {
    loadImage(imageList.get(currentIndex));
  }

  /**
   * Clearing launching lets the next start call through. pagerAdapter is null if finish runs
   * before setupPager.
   */
  @Override public void finish() {
    super.finish();
    launching = false;
    if (null != pagerAdapter) {
      pagerAdapter.ready = true;
    }
  }

  @Override public void onBackPressed() {

    if (!ImageUtils.isLegacyAndroid() && columnCount != 0
        ) {
      // Loads the visible page's image, then checks smoothImageView's drawable at once. If
      // loadImage has not put a BitmapDrawable there by then, the screen closes without animation.
      loadImage(imageList.get(selectedIndex));
      boolean bitmapUnready = (smoothImageView.getDrawable() == null || !(smoothImageView
          .getDrawable() instanceof BitmapDrawable));
      if (bitmapUnready) {
        finish();
      } else {
        computeExitOffset();
        // exitAnimation exists only after createFadeAnimation has run. Otherwise the pager hides
        // and the smooth image shrinks to the offset cell.
        if (exitAnimation != null) {
          browseView.startAnimation(exitAnimation);
        } else {
          viewPager.setVisibility(View.GONE);
          smoothImageView.setExitBounds(imageWidth, imageHeight, locationX, locationY);
          smoothImageView.setVisibility(View.VISIBLE);
          smoothImageView.startExitTransform();
        }
      }
    } else {
      finish();
    }
  }

  /**
   * Clears the flag here too, for destruction that did not go through finish.
   */
  @Override protected void onDestroy() {
    launching = false;
    super.onDestroy();
  }

  /**
   * Shifts locationX and locationY by whole cells, from the opened item to the visible page. For
   * example, with 3 columns, opened index 1 and page 5, the rows are 1 and 2 and the columns 1 and
   * 2, so the target moves one cell right and one cell down. Callers must make sure columnCount is
   * not 0, since % would throw.
   */
  private void computeExitOffset() {
    if (ImageUtils.isLegacyAndroid()) {
      createFadeAnimation();
    } else {
      int currentPage = viewPager.getCurrentItem();
      int selectedRow = (int) Math.ceil((currentIndex + 1) * 1.0f / columnCount);
      int currentRow = (int) Math.ceil((currentPage + 1) * 1.0f / columnCount);
      int selectedCol = currentIndex % columnCount;
      int currentCol = currentPage % columnCount;
      int verticalDiff = currentRow - selectedRow;
      int horizontalDiff = currentCol - selectedCol;
      locationX += horizontalDiff * (imageWidth + horizontalSpacing);
      locationY += verticalDiff * (imageHeight + verticalSpacing);

    }
  }

  @Override protected void onPause() {
    super.onPause();
  }

  /**
   * Does nothing without a long-clicked item that has a non-empty URL. The dialog and its items
   * are built on the first call only, so later long presses reuse the items built for the first
   * item.
   */
  final void showOptionsDialog() {
    if (longClickedItem != null) {
      String url = longClickedItem.getUrl();
      if (!TextUtils.isEmpty(url)) {
        if (optionsDialog == null) {
          optionsDialog = new OptionsDialog(this);
          dialogItems = buildDialogItems(longClickedItem);
          optionsDialog.setItems(dialogItems);
          optionsDialog.setOnItemClickListener(new DialogItemClickListener(this));
        }
        optionsDialog.show();
      }
    }
  }

  /**
   * Fades from opaque to clear in 500 ms at a constant rate and is not held at the end. It is kept
   * in exitAnimation so that onBackPressed plays it on browseView.
   */
  public Animation createFadeAnimation() {
    // 淡出的效果
    exitAnimation = new AlphaAnimation(1, 0);
    exitAnimation.setDuration(500);
    exitAnimation.setInterpolator(new LinearInterpolator());
    exitAnimation.setFillAfter(false);
    exitAnimation.setAnimationListener(new ExitAnimationListener(this));
    return exitAnimation;
  }

}
