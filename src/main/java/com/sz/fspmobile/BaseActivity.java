/*
 * Base screen for the app's activities: it sets up the layout and shows or hides the shared menu
 * and title bars, and it keeps FSPConfig in step with the activity lifecycle. onCreate inflates
 * the layout when getLayoutId is positive and registers the activity with FSPConfig. The
 * overridden setContentView finds the two bars and applies per-class visibility from MyAppConfig.
 * onSaveInstanceState and onCreate save and restore the menu config, server config and user under
 * matching bundle keys. status reads VISIBLE only between onResume and onStop, and every lifecycle
 * callback writes a log entry with the class name.
 */
package com.sz.fspmobile;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.db.PushMessageMgr;
import com.sz.fspmobile.interfaces.MyAppConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.view.TitleBarView;

/**
 * Activity 기본 클래스
 */
public class BaseActivity extends AppCompatActivity {

  /**
   * 화면 상태 여부
   */
  protected ActivityStatus status;

  /**
   * Both are set in setContentView, stay null when the layout has no such view, and are cleared in
   * onDestroy.
   */
  protected View menubarView = null;
  protected TitleBarView titlebarView = null;

  /**
   * 현재 레이아웃 아이디
   */
  protected int getLayoutId() {
    // A value of zero or less makes onCreate skip setContentView, so subclasses that return it
    // must call setContentView themselves.
    return -1;
  }

  public ActivityStatus getStatus() {
    return status;
  }

  /**
   * 메뉴바를 보이거나 숨김
   */
  protected void setVisibleMenubar() {

    // Returns early when the layout has no menu bar, or after onDestroy has cleared the reference.
    if(menubarView == null)
      return;

    // Visibility is decided per screen, keyed by the subclass's full class name.
    MyAppConfig config = AppConfig.getSharedInstance().getMyAppConfig();
    // 해당 페이지에 메뉴바가 반드시 있는 경우에만 사용가능
    if(config.isUseMenuBar(getClass().getName())) {
      menubarView.setVisibility(View.VISIBLE);
    } else {
      menubarView.setVisibility(View.GONE);
    }
  }

  /**
   * 타이틀바를 보이거나 숨김
   */
  protected void setVisibleTitlebar() {

    if(titlebarView == null)
      return;

    MyAppConfig config = AppConfig.getSharedInstance().getMyAppConfig();
    // Listeners are attached only when the bar is shown; the title click listener is null unless a
    // subclass overrides getTitleBarClickListener.
    if(config.isUseTitleBar(getClass().getName())) {
        titlebarView.setVisibility(View.VISIBLE);
        titlebarView.setBackClickListener(getBackClickListener());
        titlebarView.setPushClickListener(getPushMsgClickListener());
        titlebarView.setTitleClickListener(getTitleBarClickListener());
    } else {
        titlebarView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The screen counts as not visible until onResume runs.
    status = ActivityStatus.INVISIBLE;  // default
    // Inflating here also runs the overridden setContentView, which binds and configures the bars.
    if(getLayoutId() > 0) {
      setContentView(getLayoutId());
    }

    if(getFsp() != null) {
        getFsp().addActivity(this);
        // On recreation the configs are read back under the same keys that onSaveInstanceState
        // writes; missing entries leave FSPConfig unchanged.
        if(savedInstanceState != null) {
          MenuConfig menuConfig = (MenuConfig)savedInstanceState.get("save_menu");
          ServerConfig svcConfig = (ServerConfig)savedInstanceState.get("save_server");
           if(menuConfig != null)
            getFsp().setMenuConfig(menuConfig);
           if(svcConfig != null)
            getFsp().setServerConfig(svcConfig);
           String userJson = (String)savedInstanceState.get("fsp_user");
           // An empty or missing user JSON skips rebuilding the user.
           if(userJson != null && !userJson.equals("")) {
            FSPUser fspUser = new FSPUser(userJson);
            fspUser.setSessingID((String)savedInstanceState.get("fsp_user_session"));
           }
         }
    }

    Logger logger = Logger.getLogger();
    // Each lifecycle callback logs under its own message code together with the class name.
    logger.write("FMSVC00001", this.getClass().getName());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);

    if(getFsp() != null) {
      // Stored as Serializable so that onCreate can cast them back to MenuConfig and ServerConfig.
      outState.putSerializable("save_menu", getFsp().getMenuConfig());
      outState.putSerializable("save_server", getFsp().getServerConfig());
    }

    if(FSPUser.getUser() != null) {
      // The user is saved as a JSON string, and the session id is saved separately, because
      // onCreate rebuilds the user from JSON and then sets the session.
      outState.putSerializable("fsp_user", FSPUser.getUser().toJsonString());
      outState.putSerializable("fsp_user_session", FSPUser.getUser().getSessionId());
    }

  }

  @Override
  protected void onDestroy() {

    super.onDestroy();

    Logger logger = Logger.getLogger();
    logger.write("FMSVC00002", getClass().getName());

    // After destruction, setVisibleMenubar, setVisibleTitlebar and updateNewPushData become
    // no-ops.
    titlebarView = null;
    menubarView = null;
  }

  @Override
  protected void onPause() {

    super.onPause();

    Logger logger = Logger.getLogger();
    logger.write("FMSVC00003", getClass().getName());
  }

  @Override
  protected void onRestart() {

    super.onRestart();

    Logger logger = Logger.getLogger();
    logger.write("FMSVC00004", getClass().getName());
  }

  @Override
  protected void onResume() {

    super.onResume();

    if(getFsp() != null) {
      // 액티비티 컨텍스트 변경
      getFsp().changeActivity(this);
      // 신규 푸시 데이터 갱신
      int cntNewPush = PushMessageMgr.getNewPushCount();
      updateNewPushData(cntNewPush);
    }

    Logger logger = Logger.getLogger();
    logger.write("FMSVC00005", getClass().getName());

    // Set last, so the screen reports VISIBLE only after the resume work is done.
    status = ActivityStatus.VISIBLE;
  }

  @Override
  protected void onStart() {
    super.onStart();

    Logger logger = Logger.getLogger();
    logger.write("FMSVC00006", getClass().getName());
  }

  @Override
  protected void onStop() {
    super.onStop();

    // From here until the next onResume, getStatus reports INVISIBLE.
    status = ActivityStatus.INVISIBLE;

    Logger logger = Logger.getLogger();
    logger.write("FMSVC00007", getClass().getName());
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is not called, so the back key does nothing unless a subclass overrides
    // pressBack.
    pressBack();
  }

  @Override
  public void finish() {
    super.finish();

    // 액티비티 객체 삭제
    FSPConfig fspConfig = getFsp();
    // Removes the activity that onCreate added to FSPConfig.
    fspConfig.removeActivity(this);

    Logger logger = Logger.getLogger();
    logger.write("FMSVC00008", getClass().getName());
  }

  protected void pressBack() {
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);

    // The views are looked up right after inflation, so the visibility setup below acts on the new
    // layout.
    menubarView = findViewById(R.id.menuBar);

      titlebarView = (TitleBarView)findViewById(R.id.titleBar);

    // titlebar & menubar 보이기 설정
    setVisibleMenubar();
    setVisibleTitlebar();
  }

  /**
   * 로그 처리 객체 반환
   */
   protected Logger getLogger() {
    return Logger.getLogger();
  }

  /**
   * FSP Config 객체를 리턴
   */
   protected FSPConfig getFsp() {

      // Creates the shared FSPConfig from the Application on first use, so any activity can be the
      // first to touch it.
      FSPConfig config = FSPConfig.getInstance();
      if(config == null) {
        config = FSPConfig.createInstance(getApplication());
      }

    return config;
  }

  protected void setTitleBar(final String title, boolean isBack) {
    if(titlebarView != null) {
      // Does nothing on layouts without a title bar.
      titlebarView.setTitleBar(title, isBack);
    }
  }

  protected View.OnClickListener getBackClickListener() {
    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pressBack();
      }
    };
  }

  /**
   * 타이틀바 전체 클릭시 발생하는 이벤트 (타이틀바를 가지고 있는 개별 페이지에서 개별 구현)
   */
  protected View.OnClickListener getTitleBarClickListener() {
    // Returning null means no click listener is set on the title bar.
    return null;
  }

  /**
   * 푸시 카운트 영역 클릭시 발생하는 이벤트
   */
  protected  View.OnClickListener getPushMsgClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          AppHelper.moveToPushMessagePage(BaseActivity.this, false);
      }
    };
  };

  // 사용자의 터치 이벤트 처리
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    // Only down, up and move touches count as use and refresh FSPConfig's used screen time; other
    // actions do not. Every event still goes to normal dispatch.
    if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
      if(getFsp() != null)
        getFsp().updateUsedScreenTime();
    }

    return super.dispatchTouchEvent(ev);
  }

  /**
   * 현재 화면의 푸시 카운트 값을 특정 값으로  설정
   * @param newCount
   */
  public void updateNewPushData(int newCount) {

      if((titlebarView != null)) {
          // The count is shown as text; for example, 3 becomes "3".
          titlebarView.setPushCount(String.valueOf(newCount));
      }
  }
}
