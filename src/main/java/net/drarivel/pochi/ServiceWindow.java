/*
 * Runs one floating overlay button for one numbered slot. onStartCommand checks the overlay
 * permission, tears down any earlier window and timer, and loads the slot's ServiceWindowContext
 * from AppContext. When that context has a non-empty URI, it inflates and styles the button and
 * adds it through WindowManager. A tap either opens the next stored URI or app through
 * executeIntent, or toggles autoRun, which calls executeIntent on a Timer. A long press lets the
 * button be dragged, and an upward fling closes it. onDestroy restarts the slot's class unless
 * closeWindow stopped it.
 */
package net.drarivel.pochi;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import net.drarivel.pochi.services.ServiceWindow0;
import net.drarivel.pochi.services.ServiceWindow1;
import net.drarivel.pochi.services.ServiceWindow2;
import net.drarivel.pochi.services.ServiceWindow3;
import net.drarivel.pochi.services.ServiceWindow4;
import net.drarivel.pochi.services.ServiceWindow5;

public class ServiceWindow extends Service {

    /**
     * Auto-run timer, created as a daemon in autoRun; timerCancel cancels it and clears the field,
     * and does nothing when it is already null.
     */
    private Timer mTimer = null;
    /**
     * Created while the service object is built, so it posts to that thread's looper; autoRun uses
     * it to bring timer and countdown-thread work back to the thread that owns the button views.
     */
    private Handler mHandler = new Handler();

    private  WindowManager windowManager;
    /**
     * Set only by closeWindow; onDestroy restarts the slot's service while this is still false.
     */
    private boolean isSelfStop;

    private Button actionButton;
    /**
     * Decoded custom image used as the button background, or null when the slot shows its title;
     * the touch handlers check this to choose between changing the image's alpha and redrawing the
     * background.
     */
    private Drawable icon;
    private LinearLayout windowLayout;

    private boolean isFix;
    /**
     * True from a long press until the next ACTION_UP; while set, touches drag the window instead
     * of only changing its look.
     */
    private boolean isMoveMode;
    /**
     * Default text colour of the freshly inflated button, put back when auto-run stops and the
     * magenta countdown text is cleared.
     */
    private int oldTextColor;
    /**
     * True when an icon replaces the title, so stopping auto-run clears the countdown text instead
     * of restoring the title.
     */
    private boolean isNoTitle;
    /**
     * Read from the preferences key NO_ASSIST; when true, the move and close hint toasts are
     * skipped.
     */
    private boolean isNoAssistMode;

    /**
     * Shared by the click handler, the timer callbacks and the countdown thread; setting it false
     * stops further launches and ends the countdown loop.
     */
    private boolean isAutoRunning;
    /**
     * Index of the next line to open from the newline-separated URI list; executeIntent wraps it
     * to 0 once it passes the last line, and each launch increments it.
     */
    private int currentUrlRevolveCount;
    /**
     * Selects which saved context is loaded and which class getMyClass returns for restarts, so a
     * caller changing it must do so before onStartCommand runs.
     */
    private int serviceIndex = 0;
    /**
     * Overwritten with the slot's button size; halves of it centre the window on the finger while
     * dragging.
     */
    private int serviceWindowWidth = 200;
    private int serviceWindowHeight = 200;
    /**
     * Idle alpha from 0 to 255, as taken by Drawable.setAlpha and Color.argb; pressing raises the
     * button to 255 and release restores this value.
     */
    private int buttonAlpha;

    private AppContext appContext;
    private ServiceWindowContext serviceWindowContext;
    /**
     * Dragging edits x and y in place and pushes them with updateViewLayout; ACTION_UP copies them
     * into the saved context.
     */
    private WindowManager.LayoutParams params;
    /**
     * Rebuilt on each start command and fed every touch on the button, so flings can be detected
     * alongside clicks.
     */
    private GestureDetector gesDetect;

    public int getServiceIndex() {
        return serviceIndex;
    }

    public void setServiceIndex(int serviceIndex) {
        this.serviceIndex = serviceIndex;
    }

    /**
     * Formats remaining milliseconds as minutes and seconds, e.g. 65000 ms gives 01:05.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From Android 6 on, drawing overlays needs a user grant; without it the service warns,
        // opens the system settings page for this package and returns before any window is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(! Settings.canDrawOverlays(getApplicationContext())) {
                if (!Settings.canDrawOverlays(this)) {
                    // 権限自体がユーザーに与えられていないので警告
                    Toast.makeText(getApplicationContext(), getText(R.string.permition_alert_message),
                            Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return START_STICKY_COMPATIBILITY;
            }
        }

        // A repeated start command first drops the previous timer, auto-run and overlay, so the
        // same slot never shows two stacked windows.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        isAutoRunning = false;
        if ((windowManager != null) && (windowLayout != null)) {
            windowManager.removeView(windowLayout);
            windowLayout = null;
        }
        // A fresh detector per start, wired to onGestureListener, which reads the newly loaded
        // context.
        gesDetect = new GestureDetector(this, onGestureListener);
        isMoveMode = false;

        appContext = (AppContext)getApplication();
        serviceWindowContext = appContext.loadServiceWindowContext(getApplication(), serviceIndex);
        serviceWindowContext.setStop(true); // stopフラグを仮設定
        // Persists the provisional stop flag at once, before any window work, so the stored
        // context carries it even if later steps fail.
        appContext.saveServiceWindowContext(getApplicationContext(), getServiceIndex(), serviceWindowContext);
        // Only a slot with a non-empty URI gets a window; otherwise the service keeps running with
        // no overlay. getUri maps null to an empty string, so the length test covers both cases.
        if((serviceWindowContext.getUri() != null) &&
                 (serviceWindowContext.getUri().length() > 0)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            isNoAssistMode = sp.getBoolean("NO_ASSIST", false);

            windowLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.service_window, null);
		/*
                ウィンドウ アイコンボタンの設定
		*/
            actionButton = windowLayout.findViewById(R.id.actionButton);
            // Captured before any styling so autoRun can restore it after showing magenta text.
            oldTextColor = actionButton.getTextColors().getDefaultColor();
            isFix = serviceWindowContext.isFix();
            // Width and height both come from the one button size, so the window is square, e.g.
            // 200 by 200 pixels by default.
            serviceWindowWidth = serviceWindowContext.getButtonSize();
            serviceWindowHeight = serviceWindowContext.getButtonSize();
            actionButton.setTextSize(serviceWindowContext.getButtonTextSize());
            buttonAlpha = serviceWindowContext.getButtonAlpha();
            // The icon string is decoded even when isIcon is off; the next line then drops it so
            // the title path is taken.
            icon = Utils.decodeBase64D(this.getApplication(), serviceWindowContext.getIcon());
            if(!serviceWindowContext.isIcon()) icon = null;
            if(icon != null) {
                icon.setAlpha(buttonAlpha);
                actionButton.setBackground(icon);
                // Marks the button as text-free, which autoRun checks when it restores the label.
                isNoTitle = true;
            } else {
                actionButton.setText(serviceWindowContext.getTitle());
                actionButton.setSingleLine();
                actionButton.setFocusableInTouchMode(true);
                actionButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // Rounded grey body with radius 15 and the slot's alpha; e.g. alpha 127 gives grey
                // at about half opacity.
                actionButton.setBackground(getNormButtonBG(15, buttonAlpha, 127, 127, 127));
            }
            // In auto-run mode this overlays the loop or play glyph on the background just set;
            // otherwise it does nothing.
            setPlayIcon();

            // Android 8 以上ならTypeApplicationOverlay以外ダメ
            int windowType;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                // Before Android 8 the system-alert type is used.
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            /*
                    ウィンドウ マネージャの設定
            */
            params = new WindowManager.LayoutParams(
                    serviceWindowWidth, serviceWindowHeight,

                    windowType,

                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            // Top-left gravity makes x and y plain offsets from the screen's top-left corner,
            // matching the raw touch coordinates used while dragging. The flags above keep the
            // window from taking key focus and let touches outside it reach the apps below.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = serviceWindowContext.getLastPositionX();
            params.y = serviceWindowContext.getLastPositionY();
            // A stored y of 0 is treated as never saved, and the window is placed 100 pixels down.
            if(params.y == 0) params.y = 100;

            windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            // This puts the button on screen; it depends on the overlay permission checked at the
            // top.
            windowManager.addView(windowLayout, params);

				/*
                ウィンドウ枠内クリックイベントの設定
				*/
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The stored URI may hold several lines; executeIntent picks one by
                    // currentUrlRevolveCount.
                    String uri = serviceWindowContext.getUri();
                    if(uri == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.service_err_message_nourl), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // In auto-run mode a tap toggles the run: starting resets the rotation to the
                    // first line and schedules the timer, and the next tap stops it.
                    if(serviceWindowContext.isAutoRun()) {
                        synchronized (this) {
                            currentUrlRevolveCount = 0;
                            autoRun();
                        }
                    } else {
                        executeIntent(uri);
                        currentUrlRevolveCount++;
                    }

                }
            });

            /*
                    ウィンドウ枠 ロングクリックイベントの設定
            */
            // Fixの場合、モーションイベントをいれない
            if(!isFix) {
                // Registered only for windows that are not fixed, so a fixed window can never
                // enter move mode.
                actionButton.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        isMoveMode = true;
                        if(!isNoAssistMode)
                            Toast.makeText(getApplicationContext(), getString(R.string.service_hint_flick), Toast.LENGTH_LONG).show();
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                });
            }

            /*
                    ウィンドウ枠タッチイベントの設定
            */
            actionButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Every event reaches the detector first in both modes, so a fling can close
                    // the window even while it is being moved.
                    gesDetect.onTouchEvent(event);

                    if(isMoveMode) {
                        int X = (int) event.getRawX();
                        int Y = (int) event.getRawY();

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                                // The drop position is saved only on release, not on every move.
                                serviceWindowContext.setLastPositionX(params.x);
                                serviceWindowContext.setLastPositionY(params.y);
                                appContext.saveServiceWindowContext(getApplicationContext(), serviceIndex, serviceWindowContext);

                                if(null != icon) {
                                    icon.setAlpha(buttonAlpha);
                                } else {
                                    actionButton.setBackground(getNormButtonBG(15, buttonAlpha, 127, 127, 127));
                                    setPlayIcon();
                                }
                                isMoveMode = false;
                                // Consuming the release keeps the button from turning the end of a
                                // drag into a click.
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                // Centres the window on the finger: with a 200-pixel window and a
                                // raw touch at (500, 800), the window's corner goes to (400, 700).
                                int pX = X - (serviceWindowWidth / 2);
                                int pY = Y - (serviceWindowHeight / 2);
                                params.y = pY;
                                params.x = pX;
                                windowManager.updateViewLayout(windowLayout, params);
                                break;
                        }
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if(null != icon) {
                                    icon.setAlpha(buttonAlpha);
                                } else {
                                    actionButton.setBackground(getNormButtonBG(15, buttonAlpha, 127, 127, 127));
                                    setPlayIcon();
                                }
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if(null != icon) {
                                    // While pressed the button shows at full opacity; ACTION_UP
                                    // restores the slot's alpha.
                                    icon.setAlpha(255);
                                } else {
                                    actionButton.setBackground(getNormButtonBG(15, 255, 127, 127, 127));
                                    setPlayIcon();
                                }
                                break;
                        }

                    }
                    // Returning false lets the button still deliver its own click and long-click
                    // events.
                    return false;
                }
            });


            // Clears any timer so a fresh window starts idle, then stores the context again.
            timerCancel();
            appContext.saveServiceWindowContext(getApplicationContext(), serviceIndex, serviceWindowContext);

        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // sdf formats a time left, not a time of day: no zone offset.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Cancels auto-run, removes the overlay and stops the service, marking the stop as
     * self-initiated so onDestroy does not restart it. removeView throws IllegalArgumentException
     * for a view that is not attached; catching it lets stopSelf still run.
     */
    public void closeWindow() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(null != windowManager) {
            try {
                windowManager.removeView(windowLayout);
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        isSelfStop = true;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        timerCancel(); // タイマー ストック削除
        super.onDestroy();

        try {
            // 本プログラムからのonDestroy時にstopフラグが Trueなのでウィンドウを閉じる
            if(serviceWindowContext.isStop()) {
                closeWindow();
            }
            // 自身で停止していない場合はサービスを再起動する
            if(!isSelfStop) {
                // getMyClass maps the slot to its own class; the new start command rebuilds the
                // window from the saved context.
                Intent intentservice = new Intent(this, getMyClass());
                startService(intentservice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.err_ondestroy_messages), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uri文字列を解析しトランジションか外部パッケージの実行を実行する
     * @param uriStr URI文字列
     **/
    private synchronized void executeIntent(String uriStr){
        try{
            // A package: URI launches that app's launcher activity; if the package has none, the
            // failure is caught and the toast names the string.
            if(uriStr.startsWith("package:")){
                uriStr = uriStr.replace("package:", "");
                PackageManager pm = getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(uriStr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            } else {
                String[] uris = serviceWindowContext.getUri().split("\n");
                if(currentUrlRevolveCount >= uris.length) { currentUrlRevolveCount = 0; }
                // With a class name set, the view intent goes to that explicit component in
                // myPackageName; otherwise the system chooses a handler.
                if(serviceWindowContext.getClassName() != null) {
                    Uri uri = Uri.parse(uris[currentUrlRevolveCount]);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName(serviceWindowContext.getMyPackageName(), serviceWindowContext.getClassName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes this app's package name as the browser application id, as the other
                    // branch does.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getApplicationContext().getPackageName());
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(uris[currentUrlRevolveCount]);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getApplication().getPackageName());
                    startActivity(intent);
                }
            }
        } catch(Exception e){
            // A failure in either branch ends here, with a toast quoting the URI string.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "「"+uriStr+"」" + getString(R.string.service_err_message_launch_exceptoin),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * オートランの開始と停止を切り替える
     */
    private void autoRun() {
        // オートラン設定値を取得
        long interval = (long) (serviceWindowContext.getAutoInterval() * 1000);
        // The interval setting is in seconds, e.g. 1.5 becomes 1500 ms; it serves as both the
        // timer period and the countdown length.
        int limit = serviceWindowContext.getAutoLimit();
        // A positive limit means a counted run that shows remaining launches; zero or less means
        // an endless run that shows a countdown.
        final boolean isLimit = limit > 0;

        if (!isAutoRunning) {
            isAutoRunning = true;
            if(!isLimit) actionButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            timerCancel();
            //オートリピート制御をstart
            mTimer = new Timer(true);
            // The daemon timer fires at once and then every interval; each tick only computes and
            // posts, so all view work happens through mHandler.
            mTimer.schedule(new TimerTask() {
                // Remaining launches, counted down on each tick: with limit 3 the button shows 3,
                // 2, 1 over three launches, and the fourth tick ends the run.
                int mlimit = limit;
                @Override
                public void run() {
                    // Time of the next launch, read by this tick's countdown thread.
                    long endTime = System.currentTimeMillis() + interval;
                    // If the slot's service is no longer running the timer is cancelled, but the
                    // work this tick posts still runs.
                    if(! isAliveSelfService()) mTimer.cancel();
                    mHandler.post(new Runnable() {
                        public void run() {
                            // A counted run is used up: restore the label and colour, then drop
                            // the timer.
                            if ((mlimit <= 0) && isLimit) {
                                isAutoRunning = false;
                                if(!isNoTitle) {
                                    actionButton.setText(serviceWindowContext.getTitle());
                                    actionButton.setTextColor(oldTextColor);
                                } else {
                                    actionButton.setText("");
                                    actionButton.setTextColor(oldTextColor);
                                }
                                timerCancel();
                            } else {
                                Thread thread = null;
                                // Endless runs start a thread that every 500 ms posts the
                                // remaining time in magenta as mm:ss; it stops once the time is up
                                // or auto-run is turned off.
                                if(!isLimit) {
                                    // 残り時間表示スレッドを始動
                                    thread = new Thread(new Runnable() {
                                        boolean isNotExecuted = true;
                                        public  void run() {
                                            while(isAutoRunning && isNotExecuted) {
                                                mHandler.post(new Runnable() {
                                                    public void run() {
                                                        long currentTime = System.currentTimeMillis();
                                                        long diff = endTime - currentTime;
                                                        if(diff <= 0) {
                                                            isNotExecuted = false;
                                                            return;
                                                        }
                                                        actionButton.setTextColor(Color.MAGENTA); // 紫マジェンダ
                                                        actionButton.setText(sdf.format(diff));
                                                    }
                                                });
                                                try {
                                                    Thread.sleep(500);
                                                } catch(InterruptedException e ) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    thread.start();
                                } else {
                                    actionButton.setTextColor(Color.MAGENTA);
                                    actionButton.setText(Integer.toString(mlimit));
                                    mlimit--;
                                }

                                // URL実行
                                if(isAutoRunning) {
                                    // The run flag is checked again because a tap may have stopped
                                    // the run between the tick and this posted work.
                                    String uri = serviceWindowContext.getUri();
                                    // Locks the service object so the counter update pairs with
                                    // the launch that used it.
                                    synchronized (ServiceWindow.this) {
                                        executeIntent(uri);
                                        currentUrlRevolveCount++;
                                    }
                                }
                                // スリープスレッドに割り込む
                                if(null != thread) {
                                    // Interrupting the new thread cuts short its 500 ms sleep; the
                                    // exception is only logged, so the loop continues and posts
                                    // its next update sooner.
                                    thread.interrupt();
                                }
                            }
                        }
                    });
                }
            } , 0, interval);

        } else {
            // Second toggle: stops the run and restores the title, or empty text, and the original
            // colour.
            isAutoRunning = false;
            if(!isNoTitle) {
                actionButton.setText(serviceWindowContext.getTitle());
                actionButton.setTextColor(oldTextColor);
            } else {
                actionButton.setText("");
                actionButton.setTextColor(oldTextColor);
            }
            timerCancel();
        }
    }

    /**
     * Does nothing when no timer is set, so callers can call it unconditionally.
     */
    private void timerCancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Thresholds in pixels and pixels per second: at least 50 pixels upward, at most 250 pixels
     * sideways, and a vertical speed over 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // With swipes disabled the fling is consumed and ignored.
            if(serviceWindowContext.isDisabeSwipe()) return true;
            try {
                // E.g. a fling from y 300 to y 200 with 10 pixels of sideways drift and a vertical
                // speed of -900 closes the window; the same fling with 300 pixels of drift does
                // nothing.
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                // 斜めにswipeされたため処理をしない。
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // 下方向へのswipe これでも処理しない

                } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // 上方向へのswipeなのでウィンドウを閉じる
                    if(!isNoAssistMode) Toast.makeText(getApplicationContext(), getString(R.string.service_hint_notification),
                            Toast.LENGTH_SHORT).show();
                    // Stopping auto-run first means any tick already posted skips its launch once
                    // the window is gone.
                    isAutoRunning = false;
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    closeWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * Builds a rounded rectangle in one ARGB colour, e.g. (15, 127, 127, 127, 127) gives mid grey
     * at about half opacity with 15-pixel corners. Its setPlayIcon call layers onto the button's
     * existing background because this drawable is not set yet, so callers call setPlayIcon again
     * after setBackground.
     */
    private GradientDrawable getNormButtonBG(int curve, int alpha, int R, int G, int B) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.mutate();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(curve);

        gradientDrawable.setColor(Color.argb(alpha, R, G, B));
        setPlayIcon();
        return gradientDrawable;
    }

    /**
     * Asks Utils whether this slot's service class is running; the timer uses this to cancel
     * itself once the service is gone.
     */
    private boolean isAliveSelfService() {
        return Utils.isServiceRunning(getApplicationContext(), getMyClass());
    }

    /**
     * Maps slots 0 to 5 to their own service classes; any other index returns null.
     */
    private Class<?> getMyClass() {
        Class<?> cls = null;
        // 自身のServiceWindowNのクラスを自身で取得
        switch (getServiceIndex()) {
            case 0:
                cls = ServiceWindow0.class;
                break;
            case 1:
                cls = ServiceWindow1.class;
                break;
            case 2:
                cls = ServiceWindow2.class;
                break;
            case 3:
                cls = ServiceWindow3.class;
                break;
            case 4:
                cls = ServiceWindow4.class;
                break;
            case 5:
                cls = ServiceWindow5.class;
                break;
        }
        return cls;
    }

    /**
     * Only in auto-run mode, puts a half-transparent, centred glyph over the current background:
     * the play circle for counted runs and the loop icon for endless ones. Each call wraps
     * whatever background is set at that moment.
     */
    private void setPlayIcon() {
        if(serviceWindowContext.isAutoRun()) {
            BitmapDrawable playIcon;
            int iconId = R.drawable.ic_loop_black_24dp;
            if(serviceWindowContext.getAutoLimit() > 0) {
                iconId = R.drawable.ic_play_circle_outline_black_24dp;
            }
            playIcon = (BitmapDrawable) getResources().getDrawable(iconId);
            playIcon.setGravity(Gravity.CENTER);
            playIcon.setAlpha(128);
            Drawable layers[] = new Drawable[] {
            actionButton.getBackground(),
                    playIcon
            };
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            actionButton.setBackground(layerDrawable);
        }
    }


}
