/*
 * MIDlet entry point that builds the app's shared objects once and exposes them through static
 * accessors, so other screens reach the display, preferences, GPS locator, track recorder and
 * status forms without holding references. startApp creates these objects, schedules a timer that
 * refreshes whichever status form is visible, shows the main form and starts the upload queue.
 * destroyApp stops recording, shuts the queue down and cancels the timer. The display overloads
 * wrap Alerts for messages and exceptions. The date helpers format the current time or a given
 * time, and getDateString also records hours and minutes in hmName.
 */
package Aldadex;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainForm;
import unnamed.TrackRecorder;
import unnamed.GpsLocator;
import unnamed.TrackInfoForm;
import unnamed.GpsInfoForm;
import unnamed.Preferences;
import unnamed.UploadQueue;

/*
* midlet入口，提供入口包管理等基本方法
*/

public class Aldadex_2 extends MIDlet{

	/**
	 * Set in the constructor and read by exit and getInstance; exit clears it after notifying
	 * destruction.
	 */
	private static Aldadex_2 instance;
        private static Preferences preferences;
        private static Display display;
	private static GpsLocator gps;
        private static TrackRecorder track;
        

        private static MainForm mainForm;
	private static TrackInfoForm trackStatus;
	private static GpsInfoForm gpsStatus;
        public static UploadQueue uploadQueue;
	
	private static Timer timer;
        private static String hmName;
        /**
         * Guards startApp so the objects and the timer are built only on the first call.
         */
        private boolean started = false;

	public  Aldadex_2() {
		instance=this;
	}
                
    
	public void startApp() {

                //平台恢复运行时再次调用，保留正在进行的记录
                if (started) return;
                started = true;
                display = Display.getDisplay(this);
                preferences = new Preferences();
		gps = new GpsLocator();
                track = new TrackRecorder();
                mainForm = new MainForm();
		trackStatus = new TrackInfoForm();
		gpsStatus = new GpsInfoForm();
		timer = new Timer();
                // First fires after 1 ms, then every 1000 ms; only one form is refreshed per tick,
                // and the track status form wins when both report being shown.
                timer.schedule(new TimerTask() {
			public final void run() {
			// 1秒更新一次格式化信息
			if (peekTrackStatus().isShown())
				peekTrackStatus().updateInfo();
                        else if (peekGpsStatus().isShown())
                                peekGpsStatus().refresh();
			}
		}, 1, 1000);
                display(mainForm);
                // The queue is created only in startApp, yet destroyApp calls shutdown on it, so
                // startApp must have run before destroyApp.
                uploadQueue = new UploadQueue();
                uploadQueue.start();
	}

	public void pauseApp() {
		//暂不支持后台挂起
	}

	public void destroyApp(boolean unconditional) {
		// Stops the track first, then the upload queue, then the timer, after which no more
		// refresh ticks run.
		track.stop();
                uploadQueue.shutdown();
                timer.cancel();
	}

	public static void exit() {
		// Runs the same cleanup the platform would call, then notifyDestroyed tells the platform
		// the MIDlet has finished.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance=null;
	}


	
	public static TrackInfoForm getTrackStatus() {
		return trackStatus;
	}
        
        public static GpsInfoForm getGpsStatus() {
                return gpsStatus;
        }


        public static void getback() {
		display(mainForm);
	}

	/**
	 * Ends recording and returns to the main menu.
	 */
	public static void stop() {
		track.stop();
		display(mainForm);
	}
	


	public static void display(Displayable displayable) {
		display.setCurrent(displayable);
	}

	public static void display(Alert alert, Displayable displayable) {
		display.setCurrent(alert, displayable);
	}

	/**
	 * The error alert stays until dismissed; its text is the exception class name, a space and the
	 * message, and the given screen follows it.
	 */
	public static void display(Exception e, Displayable displayable) {
		Alert alert = new Alert("Error", "Exception: "
				+ e.getClass().getName() + " " + e.getMessage(), null,
				AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		display(alert, displayable);
	}

	public static void display(String text, int seconds, Displayable transition) {
		Alert alert = new Alert("Aldadex");
		// Zero means the alert waits for dismissal; otherwise seconds become milliseconds, e.g. 2
		// gives 2000.
		alert.setTimeout(seconds == 0 ? Alert.FOREVER : seconds * 1000);
		alert.setType(AlertType.INFO);
		alert.setString(text);
		display(alert, transition);
	}

	public static void display(String text, Displayable transition) {
		display(text, 0, transition);
	}

	public static void flashBackLight(int duration) {
		display.flashBacklight(duration);
	}
                

	public static Displayable getCurrent() {
                    return display.getCurrent();
        }


        public static String getHMName() {
                return hmName;
        }
	
	public static Aldadex_2 getInstance() {
                    return instance;
        }

        public static Preferences getPreferences() {
                return  preferences;
        }

	public static GpsLocator getGps() {
                return  gps;
        }

        public static TrackRecorder getTrack() {
                return track;
        }
        

        /**
         * True only when the optional file connection API reports its version property.
         */
        public static boolean fileCapable() {
                // Check if the platform has the library required to read files from the file system
		if ( System.getProperty("microedition.io.file.FileConnection.version") != null )
			return true;
                return false;
	}


        public static boolean midp2Capable() {
                String pro = System.getProperty("microedition.profiles");
                // Matches either profile text anywhere in the profiles list, e.g. a value
                // containing MIDP-2.0 passes.
                if (pro.indexOf("MIDP-2") != -1 || pro.indexOf("MIDP-3") != -1)
                    return true;
                else
                    return false;
         }

        private static boolean isAvailable(String name) {
                try {
                  // Loading the class by name succeeds only if the platform provides it;
                  // ClassNotFoundException means it is absent.
                  Class.forName(name);
                  return true;
                } catch (ClassNotFoundException e) {
                        return false;
                }
        }


	public static boolean obexCapable() {
                return isAvailable("javax.obex.ClientSession");
	}

	/**
	 * As a side effect, stores the zero-padded hour and minute of the given time in hmName, which
	 * getHMName then returns. For example, 9:05 gives "0905", and the result ends in "09:05".
	 * Calendar months start at 0, hence the +1.
	 */
	public static String getDateString(long time) {
                Calendar cal=Calendar.getInstance();		
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTime(new Date(time));
		hmName=(padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) +
                                padTwoDigits(cal.get(Calendar.MINUTE)));
		return cal.get(Calendar.YEAR) + "-" + padTwoDigits(cal.get(Calendar.MONTH) + 1)
				+ "-" + padTwoDigits(cal.get(Calendar.DAY_OF_MONTH)) + " "
				+ padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ padTwoDigits(cal.get(Calendar.MINUTE));
	}
        
        /**
         * Pads only values below 10, e.g. 7 becomes "07" while 12 stays "12".
         */
        private static String padTwoDigits(int num) {
                return  (num < 10 ? "0" : "") + num;
        }

    /**
     * Uses the current time. Type 1 yields eight digits of year, month and day, which LoginTask
     * and MainForm compare with the saved lastDate. Any other type appends hour, minute and
     * second, for fourteen digits.
     */
    public static String getDateStr(int type) {
        long time=System.currentTimeMillis();
        Calendar cal=Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTime(new Date(time));
		String s= cal.get(Calendar.YEAR) + padTwoDigits(cal.get(Calendar.MONTH) + 1)
				+ padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        if (type==1) return s;
        else return s+padTwoDigits(cal.get(Calendar.HOUR_OF_DAY))+
                padTwoDigits(cal.get(Calendar.MINUTE))+
                padTwoDigits(cal.get(Calendar.SECOND));
    }


    /**
     * Returns the same form as getTrackStatus; the timer task reads the form through this method.
     */
    public static TrackInfoForm peekTrackStatus() {
            return trackStatus;
    }

    public static GpsInfoForm peekGpsStatus() {
            return gpsStatus;
    }

}
