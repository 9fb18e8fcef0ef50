/*
 * Mails the app's stored error log, together with a device and package report, to a fixed
 * recipient over SMTP. sendReport asks buildConfig for a MailConfig, which is null when LogFile
 * has no logs. Otherwise MailSender sends it, and the log is cleared only after a successful send,
 * so a failed send leaves it for the next attempt.
 */
package com.alsano.mail;

import android.content.Context;
import android.os.Build;

import com.alsano.device.DeviceInfo;
import com.alsano.device.LogFile;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReporter {

    private final String tag = this.getClass().getSimpleName();

	private final Context context;

	public CrashReporter(Context context) {
		this.context = context;
	}

	/**
	 * 生成邮件信息
	 * @return null表示没有找到错误日志
	 */
	private MailConfig buildConfig() {

		MailConfig config = new MailConfig();

		config.setHost("smtp.163.com");
		config.setPort("25");
		config.setAuth(true);
		config.setRecipientAddress("developer@mail.example");
		config.setUsername("crashreporter");
		config.setPassword("YOUR_SMTP_PASSWORD");

		config.setSenderAddress("crashreporter@mail.example");
		config.setSubject("Exception_Android_" + context.getResources().getString(R.string.app_name));

		// A null log means nothing to report, so buildConfig returns null instead of a config;
		// sendReport checks for this before sending.
		String error = new LogFile(context).readLogs();
		if(error != null) {
            config.setContent(buildReportText() + error);
        } else {
		    config = null;
        }

		return config;
	}

	/**
	 * 读取软件包信息，机器型号，系统版本，物理地址等
	 */
	private String buildReportText() {
		String text = "";
		text += "日志日期" + ":" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + "\n";
		text += "软件包名" + ":" + context.getPackageName() + "\n";
		// If the package lookup fails, only the two version lines are dropped and the rest of the
		// report is still built.
		try {
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			int versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			text += "软件版本" + ":" + versionName + "\n";
			text += "代码版本" + ":" + versionCode + "\n";
		} catch (Exception ex) {
			Logger.error(tag,"buildReportText","Exception", ex);
		}
		text += "手机品牌" + ":" + Build.BRAND + "\n";
		text += "手机型号" + ":" + Build.MODEL + "\n";
		text += "屏幕大小" + ":" + new DeviceInfo().getScreenSize(context) + "\n";
		text += "系统版本" + ":" + Build.VERSION.RELEASE;
		text += " (SDK:" + Build.VERSION.SDK_INT + ")" + "\n";
		text += "物理地址" + ":" + new DeviceInfo().getMacAddress(context) + "\n";
		return text;
	}

	/**
	 * Runs the SMTP exchange on the calling thread through MailSender, so it blocks until the send
	 * succeeds or fails.
	 */
	public void sendReport(){

		MailConfig mailConfig = buildConfig();

		if (mailConfig == null) {
			Logger.info(tag, "没有错误日志发送!");
			return;
		}

		MailSender mailSender = new MailSender();
		if (mailSender.sendTextMail(mailConfig)) {
			LogFile logFile = new LogFile(context);
			logFile.clearLogs();
			Logger.info(tag, "已删除错误日志文件!");
		} else {
			Logger.info(tag, "错误日志发送失败!");
		}
	}
}
