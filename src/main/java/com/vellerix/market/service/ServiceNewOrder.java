package com.vellerix.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Plays a fixed English "you have a new order" prompt through TextToSpeech. The engine is created
 * in onCreate and speaks once it is ready; the same phrase is queued again in onBind.
 */
public class ServiceNewOrder extends Service {
	private String tag = "ServiceNewOrder";
	private TextToSpeech tts;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(tag, "onBind");
		tts.speak("you have a new order", TextToSpeech.QUEUE_ADD, null);
		// Returning null gives binding clients no interface, so a bind here only triggers the
		// prompt.
		return null;
	}
	
	//当服务创建时启动
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "onCreate");
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {//onInit在程序创建的时候会自己调用一次
				Log.i(tag, "TextToSpeech--onInit");
				if (status == TextToSpeech.SUCCESS) {
					Log.i(tag, "TextToSpeech--status == TextToSpeech.SUCCESS");
					int result = tts.setLanguage(Locale.ENGLISH);//设置TTS引擎朗读文字语种
					// Any result other than language or country availability is only logged; the
					// engine keeps its previous language.
					if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
						Log.i(tag, "TTS暂时不支持这种语言的朗读");
					}
					tts.speak("you have a new order", TextToSpeech.QUEUE_ADD, null);
				}
			}
		});
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(tag, "onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy");
		tts.shutdown();
	}

}
