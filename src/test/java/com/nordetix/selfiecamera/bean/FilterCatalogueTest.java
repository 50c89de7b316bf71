/*
 * Checks the filter catalogue that CameraFilterFactory exposes after SelfieApplication builds it
 * from the real resources, and drives FilterListFragment inside a bare FragmentActivity. Category
 * order, config-derived stages, locking and stepping are read straight from the factory's static
 * calls. showFilterList, openCategory and longPress go through the UI and call layout after each
 * step, so the RecyclerViews bind the holders that the assertions look up by position. tearDown
 * removes every favourite from category 0, because favourites added in one test would otherwise
 * still be there for the next one.
 */
package com.nordetix.selfiecamera.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.SelfieApplication;
import com.nordetix.selfiecamera.fragment.FilterListFragment;
import com.nordetix.selfiecamera.utils.BitmapUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The catalogue that SelfieApplication builds from the real resources, and the filter list. */
@RunWith(RobolectricTestRunner.class)
public class FilterCatalogueTest {

    /**
     * Host of the filter list; it stays null in tests that never show the list.
     */
    private ActivityController<FragmentActivity> mController;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // Iterates over a copy because removeCollection changes the category list while the loop
        // runs.
        for (CameraFilter f : new ArrayList<CameraFilter>(CameraFilterFactory.getAllCategories().get(0).getFilters())) {
            if (CameraFilterFactory.isCollection(f)) {
                CameraFilterFactory.removeCollection(null, f);
            }
        }
    }

    @Test
    public void categoriesFollowTheResourceOrder() {
        // The expected order is the integer array resource itself, so adding a category there
        // needs no change here.
        int[] order = SelfieApplication.getApplication().getResources().getIntArray(R.array.filter_category_order);
        List<Integer> expected = new ArrayList<Integer>();
        for (int id : order) {
            expected.add(id);
        }
        assertEquals(expected, categoryIds(CameraFilterFactory.getAllCategories()));
        // Image categories are the full list without id -3.
        expected.remove(Integer.valueOf(-3));
        assertEquals(expected, categoryIds(CameraFilterFactory.getImageCategories()));
        for (FilterCategory cate : CameraFilterFactory.getAllCategories()) {
            for (CameraFilter f : cate.getFilters()) {
                assertNotNull("category " + cate.getCategoryId(), f);
            }
        }
        // Position 4 must be the category named "Mirror", whose first filter takes the category's
        // colour.
        FilterCategory mirror = CameraFilterFactory.getAllCategories().get(4);
        assertEquals("Mirror", mirror.getName());
        assertEquals(mirror.getColor(), mirror.getFilters().get(0).getColor());
    }

    /** Lines of filter_configs become lookup, shadow, lomo and brightness stages. */
    @Test
    public void configLinesGiveTheirStages() {
        CameraFilter plain = filterById(5);
        assertTrue(plain.isHasLomo() && plain.isLomoControllable());
        assertFalse(plain.isHasShadow() || plain.isShadowControllable());
        // For filter 5, lomo is stage index 1 and brightness index 2 in its chain, with no shadow
        // stage.
        assertEquals(1, plain.getLomoFilterIndex());
        assertEquals(2, plain.getBrightnessFilterIndex());
        CameraFilter special = filterById(CameraFilterFactory.SPECIAL_FILTER_START);
        assertTrue(special.isHasShadow() && special.isShadowControllable() && !special.isHasLomo());
        // The first special filter has its shadow at index 0 and no lomo stage.
        assertEquals(0, special.getShadowFilterIndex());
        // A shadow locks a filter, except for the special ones.
        assertTrue(filterById(116).isHasShadow());
        assertFalse(CameraFilterFactory.isLockedFilter(filterById(116)));
    }

    @Test
    public void favouritesAreAddedRemovedAndCapped() {
        FilterListFragment fragment = showFilterList();
        RecyclerView filters = openCategory(fragment, 0);
        CameraFilter first = CameraFilterFactory.getAllCategories().get(0).getFilters().get(0);
        // Position 1 holds the first filter of category 0; one long press makes it a favourite, so
        // category 0 turns into the favourites category, and a second press removes it.
        longPress(filters, 1);
        assertTrue(CameraFilterFactory.isCollectionCate(CameraFilterFactory.getAllCategories().get(0)));
        assertEquals(first.getFilterIndex(), (int) ApplicationPreference.getCollectedFilters().get(0));
        longPress(filters, 1);
        assertFalse(CameraFilterFactory.isCollectionCate(CameraFilterFactory.getAllCategories().get(0)));
        assertTrue(ApplicationPreference.getCollectedFilters().isEmpty());

        List<CameraFilter> all = CameraFilterFactory.getAllFilters();
        // Fills the favourites up to MAX_COLLECTION_COUNT with filters from the end of the list,
        // so the next long press meets a full list.
        for (int i = 0; i < CameraFilterFactory.MAX_COLLECTION_COUNT; i++) {
            CameraFilterFactory.addCollection(null, all.get(all.size() - 1 - i));
        }
        longPress(filters, 1);
        // At the cap the long press adds nothing, and both the preference and the category stay at
        // 20.
        assertFalse(CameraFilterFactory.isCollection(first));
        assertEquals(20, ApplicationPreference.getCollectedFilters().size());
        assertEquals(20, CameraFilterFactory.getAllCategories().get(0).getFilters().size());
    }

    @Test
    public void lockBadgeGoesOnlyAfterTheComment() {
        FilterListFragment fragment = showFilterList();
        // Category -1: filter 1 is free, filter 26 locked.
        RecyclerView filters = openCategory(fragment, 2);
        // In this category, the holder at position 1 shows no lock badge and the one at position 2
        // shows it.
        assertEquals(View.INVISIBLE, badge(filters, 1));
        assertEquals(View.VISIBLE, badge(filters, 2));
        assertTrue(CameraFilterFactory.isNeedShowUnLockDialog(filterById(26)));

        ApplicationPreference.setCommented();
        // onFilterUnLocked makes the list rebind, so the badges are read again after layout.
        fragment.onFilterUnLocked();
        layout(filters);
        assertEquals(View.INVISIBLE, badge(filters, 2));
        assertFalse(CameraFilterFactory.isNeedShowUnLockDialog(filterById(26)));
        // Commenting only removes the need to ask: filter 26 still counts as locked.
        assertTrue(CameraFilterFactory.isLockedFilter(filterById(26)));
    }

    @Test
    public void stepsAcrossTheEndOfACategory() {
        List<FilterCategory> cates = CameraFilterFactory.getAllCategories();
        FilterCategory cate = cates.get(0);
        CameraFilter last = cate.getFilters().get(cate.getFilters().size() - 1);
        // Starts at the last filter of category 0, so stepping forward has to cross into category
        // 1.
        CameraFilterFactory.setCurrentFilter(last, cate);
        assertSame(cates.get(1).getFilters().get(0), CameraFilterFactory.selectedNextFilter());
        assertSame(cates.get(1), CameraFilterFactory.getCurrentCategory());
        // Stepping back returns the same filter object and switches the current category back.
        assertSame(last, CameraFilterFactory.selectedLastFilter());
        assertSame(cate, CameraFilterFactory.getCurrentCategory());
    }

    /** No filter leaves the photo as taken; a shape filter keeps the whole picture. */
    @Test
    public void photoPassesThroughNoFilterAndAShapeFilter() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Context context = SelfieApplication.getApplication();
        RectF whole = new RectF(0, 0, 1, 1);
        // No filter and no turn keep the 40x20 JPEG 40 wide.
        Bitmap plain = BitmapUtils.createTakePhotoPictureApplyFilter(context, jpeg.toByteArray(), 0, whole, false, 0, null, false, true);
        assertEquals(40, plain.getWidth());
        // A 90-degree turn swaps the sides, so width 20; the corner pixel is opaque and stays
        // mostly blue, so the shape filter keeps the whole picture.
        Bitmap shaped = BitmapUtils.createTakePhotoPictureApplyFilter(context, jpeg.toByteArray(), 90, whole, false, 0, filterById(1006), false, true);
        assertEquals(20, shaped.getWidth());
        assertEquals(255, Color.alpha(shaped.getPixel(0, 0)));
        assertTrue(Color.blue(shaped.getPixel(0, 0)) > 200);
    }

    private FilterListFragment showFilterList() {
        mController = Robolectric.buildActivity(FragmentActivity.class).setup();
        FilterListFragment fragment = (FilterListFragment) FilterListFragment.getInstance();
        mController.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
        // Runs the commit right away, so the fragment's view exists before its lists are read.
        mController.get().getSupportFragmentManager().executePendingTransactions();
        layout((RecyclerView) fragment.getView().findViewById(R.id.rcv_cates));
        return fragment;
    }

    private RecyclerView openCategory(FilterListFragment fragment, int position) {
        RecyclerView cates = (RecyclerView) fragment.getView().findViewById(R.id.rcv_cates);
        // Tapping a category loads its filters into the second list, which then needs a layout
        // before holders exist.
        cates.findViewHolderForAdapterPosition(position).itemView.performClick();
        RecyclerView filters = (RecyclerView) fragment.getView().findViewById(R.id.rcv_filters);
        layout(filters);
        return filters;
    }

    private static void longPress(RecyclerView list, int position) {
        // The layout afterwards lets the list rebind and show the changed state.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        layout(list);
    }

    private static int badge(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ic_locked).getVisibility();
    }

    private static void layout(RecyclerView list) {
        // Idling first applies posted adapter updates; a fixed 480x800 measure and layout then
        // makes the RecyclerViews create holders, without which findViewHolderForAdapterPosition
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static CameraFilter filterById(int id) {
        for (CameraFilter f : CameraFilterFactory.getAllFilters()) {
            if (f.getFilterIndex() == id) {
                return f;
            }
        }
        // An unknown id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    private static List<Integer> categoryIds(List<FilterCategory> cates) {
        List<Integer> ids = new ArrayList<Integer>();
        for (FilterCategory cate : cates) {
            ids.add(cate.getCategoryId());
        }
        return ids;
    }
}
