/*
 * Background thread that posts login credentials and acts on the server's reply. Each loop waits
 * on the LoginForm monitor until the form sets body and notifies; it then sends body as a
 * form-encoded POST and reads the whole response as text. Any reply other than three listed
 * failure strings is saved as the user name in Preferences and ends the loop. After that,
 * recording starts at once if lastDate matches today, and the track options form is shown
 * otherwise.
 */
package unnamed;

import Aldadex.Aldadex_2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*
*用于访问web服务器，登录，获取身份信息
*
*
*/
public final class LoginTask implements Runnable{
	//POST数据串
	public String body = "";
	
	private LoginForm form;
	/**
	 * Package-visible so LoginForm can set it on cancel; it is checked both before and after each
	 * wait.
	 */
	boolean stopped = false;
	
	public LoginTask(LoginForm form) {
		this.form = form;
	}
	
	public final void run() {
		while (!stopped) {
			synchronized (form) {
				try {
					form.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!stopped) {
				try {
					String url = "https://tracks.example/showmap/rup.php";
					HttpConnection con = (HttpConnection) Connector.open(url);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// The character count equals the byte count here because body holds only
					// URL-encoded ASCII.
					con.setRequestProperty("Content-Length", String.valueOf(body.length()));
				
					DataOutputStream out = con.openDataOutputStream();
					out.write(body.getBytes());
					out.close();
					int resp = con.getResponseCode();
					
					if (resp == HttpConnection.HTTP_OK) {
						DataInputStream in = con.openDataInputStream();
						StringBuffer sb = new StringBuffer();
						int ch;
						// Reads byte by byte and casts each byte to char, so the reply is treated
						// as single-byte text.
						while ((ch = in.read()) != -1) {
							sb.append((char) ch);
						}
						String r = sb.toString();
						// Any other reply, including an empty one, counts as success.
						if (!r.equals("0") && !r.equals("-1") && !r.equals("-2")) {
							stopped = true;
							form.delete(2);
                                                        form.append("登录成功，开始记录轨迹");
							Aldadex_2.display("登录成功，开始记录轨迹",2,form);
                                                        Preferences preferences = Aldadex_2.getPreferences();
                                                        preferences.userName = r;
                                                        preferences.save();
                                                        String lastDate=preferences.lastDate;
                                                        // Today's date as eight digits; if it equals the
                                                        // saved lastDate, the options form is skipped and
                                                        // recording starts at once.
                                                        String now=Aldadex_2.getDateStr(1);
                                                        if (lastDate != null && lastDate.equals(now)) {
                                                            
                                                            try {
                                                                    Aldadex_2.getTrack().start();
                                                                    Aldadex_2.display(Aldadex_2.getTrackStatus());
                                                            } catch (Exception e) {
                                                                    Aldadex_2.display(e,Aldadex_2.getTrackStatus());
                                                            }

                                                            
                                                        }
                                                        else {
                                                            Aldadex_2.display(new TrackOptionsForm(form));
                                                            
                                                        }
						} else { //登录错误
							form.delete(2);
							form.append("用户名密码错误，请重试");
						}
						in.close();
					}
					// A non-200 response shows nothing; the connection is closed and the loop
					// waits again.
					con.close();
				} catch (IOException e) {
					// Network errors are shown over the form, and the loop keeps running so the
					// user can retry.
					e.printStackTrace();
					Aldadex_2.display(e, form);
				}
			}
		}
	}
}
