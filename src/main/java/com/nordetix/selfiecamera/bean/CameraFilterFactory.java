/*
 * Builds a static registry of camera filters keyed by integer index, groups them into categories,
 * and tracks locked filters, the user's collection and the current selection. init must run before
 * anything else: it registers hand-built grid, shape and mirror filters, parses the config strings
 * from resources, fills mLockedFilters, and then initFilterCatetory builds and sorts the category
 * lists. The collection category, when it exists, is read and changed at index 0 of mCategories by
 * addCollection, removeCollection and isCollection, with mCollectionsCount telling whether it is
 * there. The current filter and category default lazily to the first filter of the first category.
 * setCurrentFilter and the next/last stepping methods notify the registered listeners.
 */
package com.nordetix.selfiecamera.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.nordetix.filter.opengl.filter.BlendFilter;
import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.SelfieApplication;
import com.nordetix.selfiecamera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class CameraFilterFactory {
	
	/**
	 * Fired by setCurrentFilter with isFromUser true and by selectedNextFilter or
	 * selectedLastFilter with false; the filter comes from getCurrentFilter and the category from
	 * mCurrentCate.
	 */
	public interface OnCurrentSelectedFilterChangedListener {
		public void onCurrentSelectedIndexChanged(boolean isFromUser,CameraFilter filter,FilterCategory cateogry);
	}
	
	/**
	 * Only CONTROLL is compared when parsing; any other number in a controll field, 0 included,
	 * gives false.
	 */
	private static final int UNCONTROLL = 0;
	private static final int CONTROLL = 1;

	/**
	 * Positions of the dash-separated fields in a config string: id, lookup, shadow, lomo, order,
	 * controll. Shadow comes before lomo, and a dash inside any value would shift every later
	 * field.
	 */
	private static final int INDEX_ID = 0;
	private static final int INDEX_LOOKUP = 1;
	private static final int INDEX_SHADOW = 2;
	private static final int INDEX_LOMO = 3;
	private static final int INDEX_ORDER = 4;
	private static final int INDEX_CONTROLL = 5;

	/**
	 * Only this exact lowercase text in a picture field becomes a null picture; an empty field
	 * stays an empty string.
	 */
	private static final String NO_ITEM = "null";

	private static final int FILTER_INDEX_SLIP = -2147483647;

	public static final int MAX_COLLECTION_COUNT = 20;

	public static final int SPECIAL_FILTER_START = 10000;

	/**
	 * Category ids are negative, and buildFilterCatetory finds their resources by absolute value,
	 * so -4 looks up filter_category_name_4, filter_category_preview_4 and
	 * filter_category_color_4.
	 */
	private static final int PACKAGED_FILTER_CATEGORY_ID_1 = -1;
	private static final int PACKAGED_FILTER_CATEGORY_ID_2 = -2;
	private static final int PACKAGED_FILTER_CATEGORY_ID_3 = -3;// 镜像
	private static final int PACKAGED_FILTER_CATEGORY_ID_4 = -4;
	private static final int PACKAGED_FILTER_CATEGORY_ID_5 = -5;
	private static final int PACKAGED_FILTER_CATEGORY_ID_6 = -6;// 特殊
	private static final int PACKAGED_FILTER_CATEGORY_ID_7 = -7;
	private static final int PACKAGED_FILTER_CATEGORY_ID_8 = -8;
	private static final int PACKAGED_FILTER_CATEGORY_ID_9 = -9;
	private static final int PACKAGED_FILTER_CATEGORY_ID_10 = -10;
	private static final int PACKAGED_FILTER_CATEGORY_ID_11 = -11;
	private static final int PACKAGED_FILTER_CATEGORY_ID_12 = -12;
	private static final int PACKAGED_FILTER_CATEGORY_ID_13 = -13;// 拼图
	private static final int PACKAGED_FILTER_CATEGORY_ID_14 = -14;// 图形
	/**
	 * The collection branch in buildFilterCatetory is taken before any Math.abs call, and it has
	 * to be, because Math.abs(Integer.MIN_VALUE) overflows and stays negative.
	 */
	private static final int PACKAGED_FILTER_CATEGORY_ID_COLLECTION = Integer.MIN_VALUE;//特殊Filter id 表示收藏分类
	/**
	 * Filters whose index is listed here are not locked for having a shadow while configs load;
	 * contains compares the boxed index by equals.
	 */
	private static final List<Integer> mSpecialFilters = Arrays
			.asList(new Integer[]{SPECIAL_FILTER_START,
					116, 117});
	
	/**
	 * Insertion order matters: init takes the last 117 entries by position. Putting an existing
	 * key replaces the value but keeps its original position.
	 */
	private static LinkedHashMap<Integer, CameraFilter> mFilters = new LinkedHashMap<Integer, CameraFilter>();
	
	/**
	 * Kept equal to the number of filters in the collection category; zero means there is no
	 * collection category at index 0.
	 */
	private static int mCollectionsCount = 0;

	private static FilterCategory mCurrentCate;
	private static CameraFilter mCurrentFilter;
	private static List<OnCurrentSelectedFilterChangedListener> mOnCurrentSelectedIndexChangedListeners = new ArrayList<CameraFilterFactory.OnCurrentSelectedFilterChangedListener>();

	/**
	 * Several loops add to this list, so one filter can appear more than once; ArrayList.removeAll
	 * drops every copy, which is how categories unlock filters.
	 */
	private static List<CameraFilter> mLockedFilters = new ArrayList<CameraFilter>();
	/**
	 * Holds every category, the mirror category (-3) and the collection category included.
	 * mImageCategories gets neither of those two.
	 */
	private static List<FilterCategory> mCategories = new ArrayList<FilterCategory>();
	private static List<FilterCategory> mImageCategories = new ArrayList<FilterCategory>();

	/**
	 * Call once at startup. A second call appends to the static lists again. Category building
	 * runs last because it reads filters from mFilters and subtracts from mLockedFilters.
	 */
	public static final void init(Context context) {
		
		{
			//添加网格分割filter
			CameraFilterSimple f1 = new CameraFilterSimple(
					1, new CameraFilterData("Z24.png", null, null));
			f1.setHasBrightness(false);
			CameraFilterSimple f2 = new CameraFilterSimple(
					1, new CameraFilterData("Z54.png", null, null));
			f2.setHasBrightness(false);
			f2.addTextureMapping(new float[]{0,1,-1,0,1,0,0,-1}, new float[]{0.5f,0,0,0.5f,1,0.5f,0.5f,1});
			f2.setBoarder(new float[]{0,1,-1,0,-1,0,
					0,-1,0,-1,1,0,1,0,0,1});
			mFilters.put(1000, new CameraFilterGrid(1000, new CameraFilterSimple[]{f1,f2}));
		}
		
		{
			//添加网格分割filter
			CameraFilterSimple f1 = new CameraFilterSimple(
					1, new CameraFilterData("Z20.png", null, null));
			f1.setHasBrightness(false);
			// In each pair of arrays, the first value of every pair in the second array is (v+1)/2
			// of the matching first value in the first array, and the second value is (1-v)/2. So
			// -0.3333 gives 0.3333 and -1 gives 1, which makes each of the three strips show its
			// own third of the picture.
			f1.addTextureMapping(new float[]{-1,-1,-1,1,-0.3333f,-1,-0.3333f,1}, new float[]{0,1,0,0,0.3333f,1,0.3333f,0});
			CameraFilterSimple f2 = new CameraFilterSimple(
					1, new CameraFilterData("Z62.png", null, null));
			f2.setHasBrightness(false);
			f2.addTextureMapping(new float[]{-0.3333f,-1,-0.3333f,1,0.3333f,-1,0.3333f,1}, new float[]{0.3333f,1,0.3333f,0,0.6666f,1,0.6666f,0});
			CameraFilterSimple f3 = new CameraFilterSimple(
					1, new CameraFilterData("Z33.png", null, null));
			f3.setHasBrightness(false);
			f3.addTextureMapping(new float[]{0.3333f,-1,0.3333f,1,1,-1,1,1}, new float[]{0.6666f,1,0.6666f,0,1,1,1,0});
			mFilters.put(1001, new CameraFilterGrid(1001, new CameraFilterSimple[]{f1,f2,f3}));
		}
		{
			//添加网格分割filter
			CameraFilterSimple f1 = new CameraFilterSimple(
					1, new CameraFilterData("Z110.png", null, null));
			f1.setHasBrightness(false);
			// The same rule splits top from bottom: a second value of 0 maps to 0.5 and 1 maps to
			// 0, so f1 covers the upper half and f2 the lower half.
			f1.addTextureMapping(new float[]{-1,0,-1,1,1,0,1,1}, new float[]{0,0.5f,0,0,1,0.5f,1,0});
			CameraFilterSimple f2 = new CameraFilterSimple(
					1, new CameraFilterData("Z96.png", null, null));
			f2.setHasBrightness(false);
			f2.addTextureMapping(new float[]{-1,-1,-1,0,1,-1,1,0}, new float[]{0,1,0,0.5f,1,1,1,0.5f});
			
			mFilters.put(1002, new CameraFilterGrid(1002, new CameraFilterSimple[]{f1,f2}));
		}
		
		{
			CameraFilterSimple f1 = new CameraFilterSimple(
					1, new CameraFilterData("Z114.png", null, null));
			f1.setHasBrightness(false);
			// The four pairs name only three distinct points, the corners on one side of the
			// diagonal from (-1,-1) to (1,1). f2 takes the corners on the other side.
			f1.addTextureMapping(new float[]{-1,-1,-1,1,1,1,1,1}, new float[]{0,1,0,0,1,0,1,0});
			CameraFilterSimple f2 = new CameraFilterSimple(
					1, new CameraFilterData("Z157.png", null, null));
			f2.setHasBrightness(false);
			f2.addTextureMapping(new float[]{-1,-1,1,1,1,-1,1,-1}, new float[]{0,1,1,0,1,1,1,1});
			
			mFilters.put(1003, new CameraFilterGrid(1003, new CameraFilterSimple[]{f1,f2}));
		}
		
		{
			CameraFilterSimple f1 = new CameraFilterSimple(
					1, new CameraFilterData("Z113.png", null, null));
			f1.setHasBrightness(false);
			// The border runs from 0.33333 at the left edge to -0.3333 at the right edge, and by
			// (1-v)/2 the texture values follow it from 0.3333 to 0.6666, so the split between the
			// two parts is slanted.
			f1.addTextureMapping(new float[]{-1,0.33333f,-1,1,1,-0.3333f,1,1}, new float[]{0,0.3333f,0,0,1,0.6666f,1,0});
			CameraFilterSimple f2 = new CameraFilterSimple(
					1, new CameraFilterData("Z41.png", null, null));
			f2.setHasBrightness(false);
			f2.addTextureMapping(new float[]{-1,-1,-1,0.33333f,1,-1,1,-0.3333f}, new float[]{0,1,0,0.3333f,1,1,1,0.6666f});
			
			mFilters.put(1004, new CameraFilterGrid(1004, new CameraFilterSimple[]{f1,f2}));
		}
		
		{
			CameraFilterSimple f1 = new CameraFilterSimple(
					1, new CameraFilterData("Z18.png", null, null));
			f1.setHasBrightness(false);
			// The border here slants the other way, from -0.3333 where the second value is -1 to
			// 0.3333 where it is 1.
			f1.addTextureMapping(new float[]{-1,-1,-1,1,-0.3333f,-1,0.3333f,1}, new float[]{0,1,0,0,0.3333f,1,0.6666f,0});
			CameraFilterSimple f2 = new CameraFilterSimple(
					1, new CameraFilterData("Z43.png", null, null));
			f2.setHasBrightness(false);
			f2.addTextureMapping(new float[]{-0.3333f,-1,0.3333f,1,1,-1,1,1}, new float[]{0.3333f,1,0.6666f,0,1,1,1,0});
			
			mFilters.put(1005, new CameraFilterGrid(1005, new CameraFilterSimple[]{f1,f2}));
		}
		// Each shape filter is a two-part grid; the second part's mask bitmap is decoded from the
		// drawable during init.
		addShapeFilter(context,1006, "Z43.png", "Z52.png", R.drawable.filter_shape_1006);
		addShapeFilter(context,1007, "Z127.png", "Z41.png", R.drawable.filter_shape_1007);
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2000, new CameraFilterData("Z18.png", null, null));
			// The left half, -1 to 0, shows 0 to 0.5; the right half, 0 to 1, shows 0.5 back down
			// to 0. The right side therefore repeats the left half reversed. Indexes 2000 to 2007
			// all use this mapping.
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2000, f);
		}
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2001, new CameraFilterData("Z110.png", null, null));
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2001, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2002, new CameraFilterData("Z32.png", null, null));
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2002, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2003, new CameraFilterData("Z47.png", null, null));
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2003, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2004, new CameraFilterData("Z43.png", null, null));
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2004, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2005, new CameraFilterData("Z14.png", null, null));
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2005, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2006, new CameraFilterData("Z166.png", null, null));
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2006, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2007, new CameraFilterData("Z113.png", null, null));
			f.addTextureMapping(new float[]{-1,-1,-1,1,0,-1,0,1}, new float[]{0,1,0,0,0.5f,1,0.5f,0});
			f.addTextureMapping(new float[]{0,-1,0,1,1,-1,1,1}, new float[]{0.5f,1,0.5f,0,0,1,0,0});
			mFilters.put(2007, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2008, new CameraFilterData("Z27.png", null, null));
			// Same reflection across the middle row instead of the middle column: both halves meet
			// at 0.5 where the second value is 0.
			f.addTextureMapping(new float[]{-1,0,-1,1,1,0,1,1}, new float[]{0,0.5f,0,0,1,0.5f,1,0});
			f.addTextureMapping(new float[]{-1,-1,-1,0,1,-1,1,0}, new float[]{0,0,0,0.5f,1,0,1,0.5f});
			mFilters.put(2008, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2009, new CameraFilterData("Z48.png", null, null));
			// Reversed relative to 2008: both halves meet at 0 on the middle row and reach 0.5 at
			// the top and bottom edges.
			f.addTextureMapping(new float[]{-1,0,-1,1,1,0,1,1}, new float[]{0,0,0,0.5f,1,0,1,0.5f});
			f.addTextureMapping(new float[]{-1,-1,-1,0,1,-1,1,0}, new float[]{0,0.5f,0,0,1,0.5f,1,0});
			mFilters.put(2009, f);
		}
		
		{
			CameraFilterSimple f = new CameraFilterSimple(
					2010, new CameraFilterData("Z115.png", null, null));
			// Four quadrants, each showing the whole 0-to-1 range, with neighbouring quadrants
			// reversed. For example, top-left runs 0 to 1 across while top-right runs 1 to 0.
			f.addTextureMapping(new float[]{-1,0,-1,1,0,0,0,1}, new float[]{0,1,0,0,1,1,1,0});
			f.addTextureMapping(new float[]{0,0,0,1,1,0,1,1}, new float[]{1,1,1,0,0,1,0,0});
			f.addTextureMapping(new float[]{-1,-1,-1,0,0,-1,0,0}, new float[]{0,0,0,1,1,0,1,1});
			f.addTextureMapping(new float[]{0,-1,0,0,1,-1,1,0}, new float[]{1,0,1,1,0,0,0,1});
			mFilters.put(2010, f);
		}

		{
			CameraFilterSimple f = new CameraFilterSimple(
					2011, new CameraFilterData("Z54.png", null, null));
			f.addTextureMapping(new float[]{-1,0,-1,1,0,0,0,1}, new float[]{0,0,0,1,1,0,1,1});
			f.addTextureMapping(new float[]{0,0,0,1,1,0,1,1}, new float[]{1,0,1,1,0,0,0,1});
			f.addTextureMapping(new float[]{-1,-1,-1,0,0,-1,0,0}, new float[]{0,1,0,0,1,1,1,0});
			f.addTextureMapping(new float[]{0,-1,0,0,1,-1,1,0}, new float[]{1,1,1,0,0,1,0,0});
			mFilters.put(2011, f);
		}
		
		Log.e("locked", "locked filter shadows");
		
		// Each config string becomes a filter stored under its own parsed index, so a config index
		// equal to an earlier hand-built key would replace that filter in place. A filter that
		// reports a shadow is locked unless its index is in mSpecialFilters.
		String[] filterConfig = context.getResources().getStringArray(
				R.array.filter_configs);
		CameraFilter filter;
		for(String cfg : filterConfig){
			filter = buildCameraFilterByConfig(cfg);
			mFilters.put(filter.getFilterIndex(), filter);
			
			if(filter.isHasShadow() && !isSpecialFilter(filter)){
				mLockedFilters.add(filter);
				Log.e("locked", "locked filter shadows " + filter.getFilterIndex());
			}
		}
		
		// 10001 gets two colour values and 10002 uses the constructor without them; both are
		// inserted after all config filters.
		mFilters.put(10001, new BR3DCameraFilter(10001,0xFF00,0xFF00FF));
		mFilters.put(10002, new BR3DCameraFilter(10002));
		
		Log.e("locked", "locked filter last 117");
		// Keys are copied in insertion order. i = 0 takes the last key (10002), i = 1 takes 10001,
		// and i = 116 takes the 117th from the end. The map must therefore hold at least 117
		// entries, or get throws IndexOutOfBoundsException.
		List<Integer> orderedMapkey = new ArrayList<Integer>(mFilters.keySet());
		for(int i = 0 ; i < 117; i++){
			filter = mFilters.get(orderedMapkey.get(mFilters.size() - i - 1));
			mLockedFilters.add(filter);
			Log.e("locked", "locked filter last 117 " + filter.getFilterIndex());
		}
		
		// Whole index ranges are locked by key even if some are already in the list from the loop
		// above; the duplicates this creates are harmless because removeAll clears all copies.
		for(int i = 2000 ; i <= 2011; i++){
			filter = mFilters.get(i);
			mLockedFilters.add(filter);
		}
		for(int i = 1000 ; i <= 1007; i++){
			filter = mFilters.get(i);
			mLockedFilters.add(filter);
		}
		for(int i = 10000 ; i <= 10002; i++){
			filter = mFilters.get(i);
			mLockedFilters.add(filter);
		}
		
		
		initFilterCatetory();

	}
	
	/**
	 * Unlocks every filter of the current category, which getCurrentCategory picks lazily if none
	 * is set; the size is only logged.
	 */
	public static void remoCategory1(){
		int currentFiltersSize = getCurrentCategory().getFilters().size();
		mLockedFilters.removeAll(getCurrentCategory().getFilters());
		Log.e("break", "currentFiltersSize="+currentFiltersSize);
	}
	
	/**
	 * Registers a two-part grid under id: a plain lookup part and a SrcInCameraFilter part given
	 * the decoded maskResId bitmap as its mask.
	 */
	private static void addShapeFilter(Context context,int id,String lookup,String shape,int maskResId){
		CameraFilterSimple f1 = new CameraFilterSimple(
				1, new CameraFilterData(lookup, null, null));
		f1.setHasBrightness(false);
		SrcInCameraFilter f2 = new SrcInCameraFilter(
				1, new CameraFilterData(shape, null, null));
		f2.setSrcInBitmap(BitmapFactory.decodeResource(context.getResources(), maskResId));
		f2.setHasBrightness(false);
		mFilters.put(id, new CameraFilterGrid(id, new CameraFilterSimple[]{f1,f2}));
	}
	
	/**
	 * Builds the collection category from the indexes saved in preferences, then the fixed
	 * categories. Categories -4, -5 and -14 remove their filters from mLockedFilters, and -3 and
	 * the collection are left out of mImageCategories. Both lists are finally ordered by each
	 * category's position in the filter_category_order resource.
	 */
	private static void initFilterCatetory() {
		
		List<Integer> collcetedFilterIndex = ApplicationPreference.getCollectedFilters();
		mCollectionsCount = collcetedFilterIndex.size();

		if (mCollectionsCount > 0) {
			FilterCategory collectionCate = buildFilterCatetory(
					PACKAGED_FILTER_CATEGORY_ID_COLLECTION,
					CommonUtils.toArray(collcetedFilterIndex, Integer.class));
			// add collection filters
			mCategories.add(collectionCate);
		}
		
		FilterCategory cate = buildFilterCatetory(
				PACKAGED_FILTER_CATEGORY_ID_1, 1,26,27,42,43,65,6,11,34,85);
		mCategories.add(cate);
		mImageCategories.add(cate);

		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_2, 84,111,67,29,19,77,71,56,51,47);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_3, 2000,2001,2002,2003,2004,2005,2006,2007,2008,2009,2010,2011);
		mCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_4, 8,44,4,17,35,36,38,80,30,50);
		mCategories.add(cate);
		mLockedFilters.removeAll(cate.getFilters());
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_5, 112,24,13,87,92,93,48,70,62,12);
		mCategories.add(cate);
		mLockedFilters.removeAll(cate.getFilters());
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_6, SPECIAL_FILTER_START,97,98,99,100,101,102,103,104,105,106,107,108,109,110,113,114,115,SPECIAL_FILTER_START+1,SPECIAL_FILTER_START+2);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_7, 5,21,33,40,57,53,54,55,14,2);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_8, 15,83,88,86,89,90,91,96,94,95);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_9, 23,69,81,72,68,28,73);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_10, 9,3,20,10,82,25,32,78,61,22,37);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_11, 39,60,75,49,7,18,16,66,74,76);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_12, 31,41,59,52,58,45,46,63,64,79);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_13, 1000,1001,1002,1003,1004,1005);
		mCategories.add(cate);
		mImageCategories.add(cate);
		
		cate = buildFilterCatetory(PACKAGED_FILTER_CATEGORY_ID_14, 1006,1007,116,117);
		mCategories.add(cate);
		mLockedFilters.removeAll(cate.getFilters());
		mImageCategories.add(cate);
		
		final List<Integer> filterCateOrder = new ArrayList<Integer>() ;
		final int[] orderArr = SelfieApplication.getApplication().getResources().getIntArray(R.array.filter_category_order);
		for (Integer item : orderArr) {
			filterCateOrder.add(item);
		}
		
		// Collections.sort is stable and indexOf returns -1 for an id not in the order array, so
		// such categories come first. With order [-2, -1], category -2 gets 0 and -1 gets 1, so -2
		// sorts ahead.
		Comparator<FilterCategory> filterCategoryCompator = new Comparator<FilterCategory>() {

			@Override
			public int compare(FilterCategory lhs, FilterCategory rhs) {
				return filterCateOrder.indexOf(lhs.getCategoryId()) - filterCateOrder.indexOf(rhs.getCategoryId());
			}
		};
		
		Collections.sort(mImageCategories, filterCategoryCompator);
		Collections.sort(mCategories, filterCategoryCompator);

	}

	/**
	 * An index missing from mFilters leaves a null slot in the array. Called with no indexes, as
	 * addCollection does, it yields an empty category.
	 */
	private static FilterCategory buildFilterCatetory(int id,Integer... filterIndex) {
		Context context = SelfieApplication.getApplication();
		String cateName;
		Resources res = context.getResources();
		CameraFilter[] filters = new CameraFilter[filterIndex.length];

		for (int i = 0; i < filters.length; i++) {
			filters[i] = mFilters.get(filterIndex[i]);
		}
		int colorId;
		int cateColor;
		int previewID = 0;

		if (id != PACKAGED_FILTER_CATEGORY_ID_COLLECTION) {
			int nameId = res.getIdentifier("filter_category_name_"+Math.abs(id),
					"string", context.getPackageName());
			// getIdentifier returns 0 when no resource matches, so a category with no name string
			// shows its id as text, for example "-4", a missing colour falls back to white, and a
			// missing preview stays 0.
			if (nameId == 0) {
				cateName = id + "";
			} else {
				cateName = res.getString(nameId);
			}
			previewID = res.getIdentifier("filter_category_preview_"+Math.abs(id), "drawable",
					context.getPackageName());
			colorId = res.getIdentifier("filter_category_color_"+Math.abs(id), "color",
					context.getPackageName());
			if (colorId == 0) {
				cateColor = Color.WHITE;
			} else {
				cateColor = res.getColor(colorId);
			}
		} else {
			cateName = context.getString(R.string.filter_category_name_collection);
			cateColor = res.getColor(R.color.filter_category_color_collection);
			previewID = R.drawable.filter_category_preview_collection;
		}
		FilterCategory cate = new FilterCategory(id, cateName, filters,
				previewID);
		cate.setColor(cateColor);
		return cate;
	}

	/**
	 * Trace for "5-L.png-S.png:com.x.Blend-null-1:2-1:0": id 5, lookup L.png, shadow picture S.png
	 * with class com.x.Blend, no lomo, order [1,2], controllable [true,false]. Too few fields
	 * throw ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
	 */
	private static CameraFilter buildCameraFilterByConfig(String cfg) {

		String[] items = cfg.split("-");

		int id = Integer.parseInt(items[INDEX_ID]);

		// build own data
		String lookupPic = items[INDEX_LOOKUP];
		if (NO_ITEM.equals(lookupPic)) {
			lookupPic = null;
		}

		String lomoPic = items[INDEX_LOMO];
		if (NO_ITEM.equals(lomoPic)) {
			lomoPic = null;
		}

		String shadowItem = items[INDEX_SHADOW];
		if (NO_ITEM.equals(shadowItem)) {
			shadowItem = null;
		}

		String shadowPic = null;

		String shadowClassStr = null;

		if (shadowItem != null) {
			// Only the part after the first colon is used as a class name; a shadow field without
			// a colon sets a picture and no class.
			String[] shadowItems = shadowItem.split(":");
			shadowPic = shadowItems[0];
			if (shadowItems.length > 1) {
				shadowClassStr = shadowItems[1];
			}

		}

		CameraFilterData data = new CameraFilterData(lookupPic, shadowPic,
				lomoPic);

		if (shadowClassStr != null) {

			try {
				@SuppressWarnings("unchecked")
				Class<? extends BlendFilter> shadowClass = (Class<? extends BlendFilter>) Class
						.forName(shadowClassStr);
				data.setShadowClass(shadowClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

		CameraFilter filter = new CameraFilterSimple(id, data);
		// The order and controll lists are split separately, so their lengths come from their own
		// fields and are not checked against each other.
		String orderCfg = items[INDEX_ORDER];
		String[] order = orderCfg.split(":");
		int[] filterOrder = new int[order.length];
		for (int j = 0; j < order.length; j++) {
			filterOrder[j] = Integer.parseInt(order[j]);
		}
		filter.setFilterOrder(filterOrder);
		String controllCfg = items[INDEX_CONTROLL];
		String[] controll = controllCfg.split(":");
		boolean[] controllable = new boolean[controll.length];
		for (int j = 0; j < controll.length; j++) {
			controllable[j] = Integer.parseInt(controll[j]) == CONTROLL;
		}
		filter.setFilterControllable(controllable);
		
		return filter;
	}

	/**
	 * The preference store decides whether the filter is added, and the return value is its
	 * answer. On the first collected filter an empty collection category is inserted at the front
	 * of mCategories only, not mImageCategories; each new filter goes to the front of that
	 * category.
	 */
	public static boolean addCollection(Context context, CameraFilter filter) {
		
		boolean isAddCompleted = ApplicationPreference.addCollectedFilter(filter.getFilterIndex());
		
		if (isAddCompleted){
			FilterCategory collectionCate;
			if (mCollectionsCount == 0) {
				collectionCate = buildFilterCatetory(
						PACKAGED_FILTER_CATEGORY_ID_COLLECTION);
				mCategories.add(0, collectionCate);
			} else {
				collectionCate = mCategories.get(0);
			}
			collectionCate.getFilters().add(0, filter);
			mCollectionsCount++;
		}
	
		return isAddCompleted;
		
	}

	/**
	 * Decrements the count without checking membership, so callers should pass only a filter for
	 * which isCollection is true. At zero the front category is dropped, and then the preference
	 * entry is removed.
	 */
	public static void removeCollection(Context context, CameraFilter filter) {
		FilterCategory collectionCate = mCategories.get(0);
		collectionCate.getFilters().remove(filter);
		mCollectionsCount--;
		if (mCollectionsCount == 0) {
			mCategories.remove(0);
		}
		ApplicationPreference.removeCollectedFilter(filter.getFilterIndex());
	}

	/**
	 * With no collections, index 0 is an ordinary category, so the count is checked first;
	 * contains then compares by equals.
	 */
	public static boolean isCollection(CameraFilter filter) {
		boolean isCollected = false;
		if (mCollectionsCount > 0) {
			isCollected = mCategories.get(0).getFilters().contains(filter);
		}

		return isCollected;
	}
	
	

	public static int getCollectedFilterCount() {
		return mCollectionsCount;
	}

	public static void addOnCurrentSelectedIndexChangedListener(
			OnCurrentSelectedFilterChangedListener l) {
		mOnCurrentSelectedIndexChangedListeners.add(l);
	}

	public static void removeOnCurrentFilterIndexChangedListener(
			OnCurrentSelectedFilterChangedListener l) {
		mOnCurrentSelectedIndexChangedListeners.remove(l);
	}

	/**
	 * Iterates the live listener list, so a listener that adds or removes listeners during its
	 * callback causes a ConcurrentModificationException. getCurrentFilter may set a default
	 * selection first.
	 */
	private static void invokeOnCurrentFilterIndexChangedListeners(boolean isFromUser) {
		for (OnCurrentSelectedFilterChangedListener l : mOnCurrentSelectedIndexChangedListeners) {
			l.onCurrentSelectedIndexChanged(isFromUser, getCurrentFilter(), mCurrentCate);
		}
	}
	
	
	/**
	 * Not checked that cate contains filter; if it doesn't, the stepping methods start from index
	 * -1 of the category.
	 */
	public static void setCurrentFilter(CameraFilter filter,FilterCategory cate){
		mCurrentFilter = filter;
		mCurrentCate = cate;
		invokeOnCurrentFilterIndexChangedListeners(true);
	}
	
	/**
	 * The lazy default needs a non-empty mCategories, which holds only after init.
	 */
	public static CameraFilter getCurrentFilter(){
		if (mCurrentFilter == null){
			initCurrentFilter();
		} 
		return mCurrentFilter;
	}

	public static void clearListeners() {
		mOnCurrentSelectedIndexChangedListeners.clear();
	}

	public static boolean isLockedFilter(CameraFilter filter){
		return mLockedFilters.contains(filter);
	}
	
	/**
	 * True only when the preference reports no comment made and the filter is locked.
	 */
	public static boolean isNeedShowUnLockDialog(CameraFilter filter){
		return !ApplicationPreference.isCommented() && isLockedFilter(filter);
	}
	
	public static boolean isSpecialFilter(CameraFilter filter){
		return mSpecialFilters.contains(filter.getFilterIndex());
	}
	
	/**
	 * A new list in registry insertion order; changing it does not change the registry.
	 */
	public static List<CameraFilter> getAllFilters(){
		return new ArrayList<CameraFilter>(mFilters.values());
	}
	
	/**
	 * Half-open range: 2011 counts, 3000 does not.
	 */
	public static boolean isMirrorFilter(CameraFilter filter){
		return filter.getFilterIndex() < 3000 && filter.getFilterIndex() >= 2000;
	}
	
	/**
	 * A new object on every call, never stored in mFilters.
	 */
	public static CameraFilter getNormalFilter(){
		return new NormalCameraFilter();
	}
	
	
	/**
	 * Returns the live list, so callers see later collection changes and must not modify it
	 * casually.
	 */
	public static List<FilterCategory> getAllCategories(){
		return mCategories;
	}
	
	public static List<FilterCategory> getImageCategories(){
		return mImageCategories;
	}
	
	/**
	 * Reads mCurrentCate directly, so a selection must exist first. From the last of a 10-filter
	 * category (position 9) it moves to filter 0 of the next category. From the final category's
	 * last filter it returns null, leaves the selection unchanged, and still notifies listeners. A
	 * filter not found gives -1, so position 0 is chosen.
	 */
	public static CameraFilter selectedNextFilter(){
		
		CameraFilter result = null;
		
		final List<CameraFilter> filters = mCurrentCate.getFilters();
		int filterIndex = filters.indexOf(mCurrentFilter);
		if (filterIndex < filters.size() -1){
			result = filters.get(filterIndex + 1);
			mCurrentFilter = result;
		} else {
			int cateIndex = mCategories.indexOf(mCurrentCate);
			if (cateIndex < mCategories.size() - 1){
				mCurrentCate = mCategories.get(cateIndex + 1);
				result = mCurrentCate.getFilters().get(0);
				mCurrentFilter = result;
			}
		}
		invokeOnCurrentFilterIndexChangedListeners(false);
		return result;
	}
	
	/**
	 * The mirror of selectedNextFilter: from position 0, or from a filter not found (-1), it moves
	 * to the last filter of the previous category, and in the first category it returns null.
	 */
	public static CameraFilter selectedLastFilter(){
		CameraFilter result = null;
		final List<CameraFilter> filters = mCurrentCate.getFilters();
		int filterIndex = filters.indexOf(mCurrentFilter);
		if (filterIndex > 0){
			result = filters.get(filterIndex - 1);
			mCurrentFilter = result;
		} else {
			int cateIndex = mCategories.indexOf(mCurrentCate);
			if (cateIndex > 0){
				mCurrentCate = mCategories.get(cateIndex - 1);
				List<CameraFilter> lastCateFilters = mCurrentCate.getFilters();
				result = lastCateFilters.get(lastCateFilters.size() - 1);
				mCurrentFilter = result;
			}
		}
		
		invokeOnCurrentFilterIndexChangedListeners(false);
		return result;
	}
	
	public static boolean isCollectionCate(FilterCategory category){
		return category.getCategoryId() == PACKAGED_FILTER_CATEGORY_ID_COLLECTION;
	}
	
	/**
	 * Picks the first filter of whichever category sorted first; an empty first category throws
	 * here.
	 */
	private static void initCurrentFilter(){
		mCurrentCate = mCategories.get(0);
			mCurrentFilter = mCurrentCate.getFilters().get(0);
	}
	
	/**
	 * Lazy like getCurrentFilter, so the first call also fixes the current filter.
	 */
	public static FilterCategory getCurrentCategory(){
		if (mCurrentCate == null){
			initCurrentFilter();
		}
		return mCurrentCate;
	}
	
	
}
