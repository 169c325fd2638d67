/*
 * Wraps the iFlytek speech SDK as one shared instance that owns a recognizer and a synthesizer.
 * init must run first, because it creates both engines and stores the Context that
 * showRecognizerDialog and the TTS cache path use later. speak applies the full TTS parameter set
 * again before each utterance. parseResult flattens recognition JSON to plain text. release
 * destroys both engines and drops the Context, so the next screen can call init again.
 */
package com.velleza.smartrobot.robotchat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekSpeechHelper {
    /**
     * Created on first use under the class lock in getInstance and never cleared, so every caller
     * shares the same engines and Context.
     */
    private static IflytekSpeechHelper instance;
    private Context context;
    private String engineType = "cloud";
    private String voiceName = "xiaoyan";

    private SpeechRecognizer recognizer;
    private SpeechSynthesizer synthesizer;   // 语音合成

    public static synchronized IflytekSpeechHelper getInstance() {
        if (instance == null) {
            instance = new IflytekSpeechHelper();
        }
        return instance;
    }


    /**
     * Joins the first candidate word of each segment. For ws [{cw:[{w:'ni'}]},{cw:[{w:'hao'}]}]
     * the result is 'nihao'. A parse error is printed and the text collected before it is
     * returned, so bad input gives a partial or empty string rather than an exception.
     */
    public String parseResult(String jsonStr){
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(jsonStr);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * The same listener is passed to both engine factories.
     */
    public void init(Context c, InitListener listener) {
        this.context = c;
        this.recognizer = SpeechRecognizer.createRecognizer(c, listener);
        this.synthesizer = SpeechSynthesizer.createSynthesizer(c, listener);
    }

    public void speak(String msg, SynthesizerListener mTtsListener) {
        try {
            // Before init or after release the synthesizer is null, and the call does nothing.
            if (this.synthesizer != null) {
                applyTtsParams();
                this.synthesizer.startSpeaking(msg, mTtsListener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isSpeaking(){
        return synthesizer !=null && synthesizer.isSpeaking();
    }

    /**
     * Setting params to null first drops values from an earlier call, so the branch below defines
     * the whole set each time. The audio path is built from the Context stored by init.
     */
    private void applyTtsParams() {
        // 清空参数
        this.synthesizer.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (engineType.equals("cloud")) {
            this.synthesizer.setParameter("engine_type", engineType);
            // 设置在线合成发音人
            this.synthesizer.setParameter("voice_name", voiceName);
            //设置合成语速
            this.synthesizer.setParameter("speed", "50");
            //设置合成音调
            this.synthesizer.setParameter("pitch", "50");
            this.synthesizer.setParameter("volume", "50");
        } else {
            this.synthesizer.setParameter("engine_type", "local");
            // 设置本地合成发音人
            this.synthesizer.setParameter("voice_name", "");
        }
        //设置播放器音频流类型
        this.synthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        this.synthesizer.setParameter("request_audio_focus", "true");

        // 设置音频保存路径
        this.synthesizer.setParameter("audio_format", "wav");
        this.synthesizer.setParameter("tts_audio_path", getCachePath(context) + "/msc/tts." + "wav");
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable.
     * Otherwise it uses the internal cache directory.
     */
    public String getCachePath(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * Builds a dictation dialog on the stored Context and forwards its results and errors to the
     * listener. The dialog listener carries only results and errors, so onBeginOfSpeech is fired
     * right after show and onEndOfSpeech on dismiss. This gives the listener one begin/end pair
     * per dialog.
     */
    public RecognizerDialog showRecognizerDialog(final RecognizerListener listener) {
        RecognizerDialog mIatDialog = new RecognizerDialog(context, new InitListener() {
            @Override
            public void onInit(int i) {
                if (i != 0) {
                    Log.e("IflytekUtils", "语音识别(合成)引擎初始化失败:" + i);
                } else {
                    Log.w("IflytekUtils", "语音识别(合成)引擎初始化成功");
                }
            }
        });

        // 设置引擎类型
        mIatDialog.setParameter("engine_type", engineType);

        mIatDialog.setParameter("result_type", "json");

        // 设置语音前端点
        mIatDialog.setParameter("vad_bos", "15000");
        // 设置采样率
        mIatDialog.setParameter("sample_rate", "16000");
        // 设置语音后端点
        mIatDialog.setParameter("vad_eos", "1500");

        // 设置参数
        mIatDialog.setParameter("domain", "iat");
        mIatDialog.setParameter("language", "zh_cn");
        mIatDialog.setParameter("accent", "mandarin");
        mIatDialog.setParameter("asr_ptt", "1");

        mIatDialog.setListener(new RecognizerDialogListener() {
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                listener.onResult(recognizerResult, b);

            }

            @Override
            public void onError(SpeechError speechError) {
                listener.onError(speechError);
            }
        });

        mIatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onEndOfSpeech();
            }
        });

        mIatDialog.show();
        listener.onBeginOfSpeech();

        return mIatDialog;
    }

    /**
     * SDK exceptions are printed and swallowed, and nothing happens while the recognizer is null.
     */
    public void stopListening() {
        try {
            if(this.recognizer != null) this.recognizer.stopListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Cancels and destroys the recognizer, stops any speech, then destroys the synthesizer. The
     * finally block makes sure destroy and nulling run even if stopSpeaking throws. Afterwards
     * isSpeaking returns false and speak does nothing until init runs again.
     */
    public void release(){
        this.context = null;

        if (this.recognizer != null) {
            try {
                this.recognizer.cancel();
                this.recognizer.destroy();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            this.recognizer = null;
        }

        if (this.synthesizer != null) {
            try {
                if (this.synthesizer.isSpeaking()) this.synthesizer.stopSpeaking();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    this.synthesizer.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.synthesizer = null;
            }
        }
    }
}
