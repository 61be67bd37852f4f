/*
 * Holds the saved settings of one floating-button slot, which AppContext loads and stores and
 * ServiceWindow reads and updates: URI list, title, optional icon, auto-run settings, size, alpha,
 * last position and stop flag. The getters and setters do no checking, except that getUri never
 * returns null.
 */
package net.drarivel.pochi;

public class ServiceWindowContext {
    private boolean isAutoRun;
    private boolean isLimit;
    private boolean isFix;
    private boolean isIcon;
    private boolean isDisabeSwipe;
    /**
     * In seconds; ServiceWindow multiplies it by 1000 to get the timer period.
     */
    private double autoInterval;
    /**
     * One or more targets separated by newlines, or a single package: entry; getUri maps null to
     * the empty string so callers can split it or test its length directly.
     */
    private String uri;
    private String title;
    /**
     * A positive value limits auto-run to that many launches; zero or less runs until stopped.
     */
    private int autoLimit;
    /**
     * Base64 image text that ServiceWindow decodes; isIcon decides whether it is shown.
     */
    private String icon;
    /**
     * When non-null, URLs open in this explicit activity inside myPackageName.
     */
    private String className;
    private String myPackageName;
    /**
     * Defaults are a 200-pixel square window, text size 64 and alpha 127 out of 255.
     */
    private int buttonSize = 200;
    private int buttonTextSize = 64;
    private int buttonAlpha = 127;
    /**
     * The window's top-left corner; ServiceWindow reads a y of 0 as never saved.
     */
    private int lastPositionX;
    private int lastPositionY;
    /**
     * Set true at each start command; onDestroy closes the window while it is true.
     */
    private boolean stop;

    public int getLastPositionX() {
        return lastPositionX;
    }
    public void setLastPositionX(int lastPositionX) {
        this.lastPositionX = lastPositionX;
    }
    public int getLastPositionY() {
        return lastPositionY;
    }
    public void setLastPositionY(int lastPositionY) {
        this.lastPositionY = lastPositionY;
    }
    public boolean isAutoRun() {
        return isAutoRun;
    }
    public void setAutoRun(boolean isAutoRun) {
        this.isAutoRun = isAutoRun;
    }
    public double getAutoInterval() {
        return autoInterval;
    }
    public void setAutoInterval(double autoInterval) {
        this.autoInterval = autoInterval;
    }
    public String getUri() {
        return (uri == null) ? "" : uri;
    }
    public void setUri(String uri) {
        this.uri = uri;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getAutoLimit() {
        return autoLimit;
    }
    public void setAutoLimit(int autoLimit) {
        this.autoLimit = autoLimit;
    }
    public boolean isLimit() {
        return isLimit;
    }
    public void setLimit(boolean isLimit) {
        this.isLimit = isLimit;
    }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public int getButtonSize() { return buttonSize; }
    public void setButtonSize(int buttonSize) { this.buttonSize = buttonSize; }
    public int getButtonTextSize() {
        return buttonTextSize;
    }
    public void setButtonTextSize(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
    }
    public int getButtonAlpha() {
        return buttonAlpha;
    }
    public void setButtonAlpha(int buttonAlpha) {
        this.buttonAlpha = buttonAlpha;
    }
    public boolean isFix() {
        return isFix;
    }
    public void setFix(boolean isFix) {
        this.isFix = isFix;
    }
    public boolean isIcon() {
        return isIcon;
    }
    /**
     * Overloads setIcon: the boolean form sets the show-icon flag, the String form sets the image
     * data.
     */
    public void setIcon(boolean isIcon) {
        this.isIcon = isIcon;
    }
    public String getClassName() {
        return className;
    }
    public void setClassName(String className) {
        this.className = className;
    }

    public String getMyPackageName() {
        return myPackageName;
    }

    public void setMyPackageName(String myPackageName) {
        this.myPackageName = myPackageName;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    /**
     * When true, flings on the button do nothing.
     */
    public boolean isDisabeSwipe() {
        return isDisabeSwipe;
    }

    public void setDisabeSwipe(boolean disabeSwipe) {
        isDisabeSwipe = disabeSwipe;
    }
}
