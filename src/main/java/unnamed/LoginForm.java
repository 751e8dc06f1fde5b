/*
 * Login screen that collects a user name and password and hands them to a LoginTask thread started
 * in the constructor. The form object itself is the monitor: commandAction puts the encoded POST
 * body into the task and notifies it, and the task waits on this same form, so both sides must
 * synchronize on this instance.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form  implements CommandListener{
	
	private Command loginCommand;
	private Command cancelCommand;
	
	private TextField userField;
	private TextField passwordField;
	
	private LoginTask loginTask = null;


	public LoginForm() {
		super("登录Maply");
                userField = new TextField("用户名", "", 15, TextField.ANY);
                passwordField = new TextField("密码", "", 15, TextField.PASSWORD);
                append(userField);
                append(passwordField);
		append("首次使用本程序需要登录，请输入您在tracks.example的帐号和密码."
                        +"如果您还没有帐号，请到tracks.example免费注册\n");
		
		loginCommand =new Command("登录",Command.OK,0);
		addCommand(loginCommand);

		cancelCommand = new Command("取消",Command.EXIT, 1);
		addCommand(cancelCommand);
		
		setCommandListener(this);
		//启动登录请求进程
                loginTask = new LoginTask(this);
		new Thread(loginTask).start();
	}

	public final void commandAction(Command command, Displayable disp) {
		if (command == loginCommand) {
			// The name is encoded before the length check, so characters that expand to percent
			// codes count as several characters.
			String user = UrlEncoder.encode(userField.getString(),"UTF-8");
			String password = passwordField.getString();
			
			if (user.length()<3 || password.length()<3) {
                                //判断用户名、密码合理性
				delete(2);
				append("用户名和密码错误，请重新输入");
                                return;
			}
			String postMsg = "u="+user+"&p="+UrlEncoder.encode(password,"UTF-8");
			loginTask.body = postMsg;
			
			synchronized (this) {
				this.notify();
			}
			//在本窗口输出运行结果信息
			delete(2);
			append("正在登录，请稍候......");
		} else if (command == cancelCommand) {
			// Setting stopped before notifying makes the woken task skip the request and leave its
			// loop.
			loginTask.stopped = true;
			synchronized (this) {
				this.notify();
			}
			Aldadex_2.getback();
		}
	}
}
