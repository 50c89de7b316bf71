/*
 * Sends Umeng analytics events grouped by screen or topic. Each nested class holds one fixed event
 * id and a private onEvent that forwards a label to MobclickAgent.onEvent with the context from
 * SelfieApplication.getApplication(). Public methods either pass a constant label or hand on a
 * caller-supplied string. The event id therefore says where an action happened and the label says
 * what it was. No state is kept, so calls need no order, and each call reads the application
 * context at the moment it reports.
 */
package com.nordetix.selfiecamera.umeng;

import com.nordetix.selfiecamera.SelfieApplication;
import com.umeng.analytics.MobclickAgent;

public class EventUtil {

	/**
	 * Every label here is a fixed string, so the CameraPage id plus the label identifies one
	 * control.
	 */
	public static class CameraPage {

		private static final String EVENT_NAME = "CameraPage";

		/**
		 * Uses the application context rather than an Activity, so callers need no Context of
		 * their own to report.
		 */
		private static void onEvent(String key) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, key);
		}

		public static void grid() {
			onEvent("GridButton");
		}

		public static void filter() {
			onEvent("FilterButton");
		}

		public static void more() {
			onEvent("MoreFunctionButton");
		}

		public static void photograph() {
			onEvent("TapToTakePhoto");
		}

		public static void changeCamrea() {
			onEvent("DoubleTapToChangeCamera");
		}

		public static void changeFilter() {
			onEvent("SlideToChangeFilter");
		}

		public static void changeBrightness() {
			onEvent("SwipeToChangeBrightness");
		}

		public static void slideBottomBar() {
			onEvent("SlideBottomBar");
		}

		public static void pictureButton() {
			onEvent("PictureEditButton");
		}

		public static void followIG() {
			onEvent("FollowIG");
		}

		public static void followWeibo() {
			onEvent("FollowWeibo");
		}

		public static void hotActivity() {
			onEvent("HotActivity");
		}
	}
	
	/**
	 * The label is the grid identifier exactly as the caller passes it, so its values come from
	 * the caller, not from this class.
	 */
	public static class GridPage{
		private static final String EVENT_NAME="GridPage";
		
		private static void onEvent(String key) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, key);
		}
		
		public static void grid(String grid){
			onEvent(grid);
		}
	}
	
	/**
	 * Same pattern as GridPage, with the filter name as the label.
	 */
	public static class FilterPage{
		private static final String EVENT_NAME="FilterPage";
		
		private static void onEvent(String key) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, key);
		}
		
		public static void filter(String filterName){
			onEvent(filterName);
		}
	}

	public static class SavePage {

		private static final String EVENT_NAME = "SavePage";

		private static void onEvent(String key) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, key);
		}

		public static void back() {
			onEvent("Back");
		}

		public static void more() {
			onEvent("More");
		}
		
		/**
		 * Uses the target app's package name as the label, so share destinations are counted
		 * alongside the fixed SavePage labels.
		 */
		public static void share(String packageName){
			onEvent(packageName);
		}

		public static void editPictureButton() {
			onEvent("EditPictureButton");
		}

		public static void cameraButton() {
			onEvent("CameraButton");
		}

		public static void save() {
			onEvent("Save");
		}
	}

	/**
	 * Fixed labels only; VignetteButton here matches an EditPage label but is counted under a
	 * different event id.
	 */
	public static class MoreFunctionPage {

		private static final String EVENT_NAME = "MoreFunctionPage";

		private static void onEvent(String key) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, key);
		}

		public static void flash() {
			onEvent("FlashButton");
		}

		public static void camera() {
			onEvent("BackorFrontCameraButton");
		}

		public static void lomo() {
			onEvent("VignetteButton");
		}

		public static void timer() {
			onEvent("TimerButton");
		}
		
		public static void setting(){
			onEvent("SettingsButton");
		}
	}

	public static class IGPreperationPage {

		private static final String EVENT_NAME = "IGPreperationPage";

		private static void onEvent(String key) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, key);
		}

		public static void changeBackground() {
			onEvent("ChangeBackground");
		}

		public static void chooseTag() {
			onEvent("ChooseTag");
		}

		public static void send() {
			onEvent("Send");
		}
	}

	/**
	 * The watermark id is the label, with no prefix.
	 */
	public static class WaterMarkPage {

		private static final String EVENT_NAME = "WaterMarkPage";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void watermarkSelected(String watermarkId) {
			onEvent(watermarkId);
		}

	}

	/**
	 * Mixes fixed labels with labels built by stickerSelected and filterSelected, all under the
	 * one EditPage id.
	 */
	public static class EditPage {

		private static final String EVENT_NAME = "EditPage";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void filter() {
			onEvent("Filter");
		}

		public static void sticker() {
			onEvent("Sticker");
		}

		public static void vignetteButton() {
			onEvent("VignetteButton");
		}

		public static void save() {
			onEvent("Save");
		}

		/**
		 * Packs both ids into one label: cateId 3 and stickerId 12 give sticker-3-12, which keeps
		 * sticker picks apart from other EditPage labels.
		 */
		public static void stickerSelected(int cateId, int stickerId) {
			onEvent(new StringBuilder("sticker-").append(cateId).append("-").append(stickerId).toString());
		}

		/**
		 * The filter- prefix separates filter picks from fixed labels such as Filter; a null name
		 * yields filter-null through Java string concatenation.
		 */
		public static void filterSelected(String filterName) {
			onEvent("filter-" + filterName);
		}

		public static void back() {
			onEvent("Back");
		}
	}

	/**
	 * Settings screen events; autoSave is the only method here whose label depends on an argument.
	 */
	public static class SettingPage {

		private static final String EVENT_NAME = "SettingPage";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void coverModel() {
			onEvent("CoverModel");
		}

		public static void cameraSound() {
			onEvent("CameraSound");
		}

		/**
		 * One event id with two labels, so yes and no answers are counted as separate values.
		 */
		public static void autoSave(boolean isSave) {
			onEvent(isSave ? "AutoSaveYes" : "AutoSaveNo");
		}

		public static void savePath() {
			onEvent("SavePath");
		}

		public static void watermark() {
			onEvent("WaterMark");
		}

		public static void hint() {
			onEvent("Hint");
		}

		public static void rateUs() {
			onEvent("RateUs");
		}

		public static void followUs() {
			onEvent("FollowUs");
		}

		public static void fans() {
			onEvent("Fans");
		}

		public static void share() {
			onEvent("Share");
		}

		public static void moreApps() {
			onEvent("MoreApps");
		}

		public static void feedBack() {
			onEvent("FeedBack");
		}

		public static void aboutUs() {
			onEvent("AboutUs");
		}

		public static void usage() {
			onEvent("Usage");
		}

		public static void privacy() {
			onEvent("Privacy");
		}
	}

	/**
	 * HotActivity is an event id here but only a label in CameraPage.hotActivity, so the two
	 * strings are reported in different places.
	 */
	public static class HotActivity {

		private static final String EVENT_NAME = "HotActivity";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void back() {
			onEvent("Back");
		}

		public static void activityNow() {
			onEvent("ActvityNow");
		}
	}

	/**
	 * Counts go under their own event id, kept apart from FilterPage's even when a label is the
	 * same.
	 */
	public static class FilterUsage {

		private static final String EVENT_NAME = "FilterUsage";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void filterUsage(String eventLabel) {
			onEvent(eventLabel);
		}
	}

	/**
	 * Mirrors FilterUsage for grids, with its own event id separate from GridPage.
	 */
	public static class GridUsage {

		private static final String EVENT_NAME = "GridUsage";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void gridUsage(String eventLabel) {
			onEvent(eventLabel);
		}
	}

	/**
	 * Fixed labels only; free-form text goes through Error instead.
	 */
	public static class Failure {

		private static final String EVENT_NAME = "Failure";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void generateFailure() {
			onEvent("GenerateFailure");
		}

		public static void saveFailure() {
			onEvent("SaveFailure");
		}
	}

	public static class Error {

		private static final String EVENT_NAME = "Error";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		/**
		 * Passes any caller text straight through as the label.
		 */
		public static void error(String eventLabel) {
			onEvent(eventLabel);
		}
	}

	/**
	 * Reports under the event id FlagEvent, not the class name, so these events appear under that
	 * id.
	 */
	public static class FlagFace {

		private static final String EVENT_NAME = "FlagEvent";

		private static void onEvent(String value) {
			MobclickAgent.onEvent(SelfieApplication.getApplication(), EVENT_NAME, value);
		}

		public static void changeFaceIntro() {
			onEvent("ChangeFace_Intro");
		}

		public static void changeFaceSave() {
			onEvent("ChangeFace_Save");
		}

		public static void changeRange() {
			onEvent("changeRange");
		}

		public static void oneFlag() {
			onEvent("OneFlag");
		}

		public static void twoFlag() {
			onEvent("TwoFlag");
		}

		/**
		 * Labels such as Save and Back recur in other classes; the event id keeps them apart.
		 */
		public static void save() {
			onEvent("Save");
		}

		public static void changeFlag() {
			onEvent("ChangeFlag");
		}

		public static void recoError() {
			onEvent("Reco_Error");
		}

		public static void recoSuccess() {
			onEvent("Reco_Success");
		}
	}
}
