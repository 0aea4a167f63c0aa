/*
 * Entry point of the program. It keeps itself and one RaceCanvas in static fields, shows the
 * canvas on each start, and logs the device's profile, configuration, locale, platform and
 * encoding properties.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {
    public static MyMIDlet midlet = null;
    public static RaceCanvas gameCanvas = null;

    public MyMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        // startApp runs again after a pause, so the canvas is built once and then reused.
        if (gameCanvas == null) {
            gameCanvas = new RaceCanvas();
        }
        Display.getDisplay(midlet).setCurrent(gameCanvas);

        System.out.println("===========================");
        System.out.println(System.getProperty("microedition.profiles"));
        System.out.println(System.getProperty("microedition.configuration"));
        System.out.println(System.getProperty("microedition.locale"));
        System.out.println(System.getProperty("microedition.platform"));
        System.out.println(System.getProperty("microedition.encoding"));
        System.out.println("===========================");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void quit() {
        // Ends the MIDlet directly; the platform does not call destroyApp for this.
        notifyDestroyed();
    }
}
