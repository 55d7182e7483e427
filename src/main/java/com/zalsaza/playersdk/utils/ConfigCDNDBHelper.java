/*
 * Caches a list of VideoUrl entries fetched from a remote XML config in the private
 * SharedPreferences file "cdnurl". A network fetch, either blocking or through a callback, is
 * parsed by XmlHelper.getCDNVideoUrl. saveVideoUrlList serializes the list with Java object
 * serialization, Base64-encodes it and stores it. It then stamps the current time, and isExpired
 * measures against that stamp. getVideoUrlListFromLocal reverses the encoding. Each method
 * reassigns the static mSharedPreferences from its own Context before use.
 */
package com.zalsaza.playersdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.zalsaza.playersdk.model.VideoUrl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ConfigCDNDBHelper {

    private static final  String CDN_HOST = "http://cdnconfig.example/list.jpg";
    private static final  String SHAREDPREFERENCES_NAME = "cdnurl" ;//缓存文件名  
    private static final  String OBJECT_NAME = "videourl" ;//存入对象的名称
    private static final  String CDN_URL_TIME = "cdn_url_time" ;//记录CDN请求时间
	/**
	 * 10 * 60 * 1000 = 600000 milliseconds, or ten minutes.
	 */
	private static final long CDN_EXPIRED_TIME = 10 * 60 * 1000;
	
    private static ByteArrayOutputStream baos;
    private static ObjectOutputStream oos = null;
    
    private static SharedPreferences mSharedPreferences = null; 
    
    public static final String LOG_NAME = "ConfigCDNDBHelper";
    
    /**
     * With no stored time the default 0 applies, so the difference is the full epoch millis and
     * the result is true. At exactly 600000 ms after a save, the strict > gives false. If the
     * clock moves backwards, the difference is negative and the result is false.
     */
    public static boolean isExpired(Context pContext) {
        mSharedPreferences = pContext.getSharedPreferences(SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        long cdnTime = mSharedPreferences.getLong(CDN_URL_TIME, 0);
		long currentTime = System.currentTimeMillis();
		return (currentTime - cdnTime > CDN_EXPIRED_TIME);
	}
    
	/**
	 * commit() writes synchronously; its boolean result is not checked.
	 */
	public static void saveCDNTime(Context pContext) {
		mSharedPreferences = pContext.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		long time = System.currentTimeMillis();
		SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
		editor.putLong(CDN_URL_TIME, time);
		editor.commit();//提交修改
	}
    
    /**
     * Blocks on HttpUtils.doGet. The result is null when the response is empty or the XML cannot
     * be parsed, because XmlHelper returns null in those cases.
     */
    public static List<VideoUrl> getVideoUrlListFromNet(Context pContext){
        String urlResults = HttpUtils.doGet(CDN_HOST);
        Log.i(LOG_NAME,"---getVideoUrlListFromNet--:" + urlResults);
        List<VideoUrl> list = XmlHelper.getCDNVideoUrl(urlResults);
        return list;
    }
    
    /**
     * Text of the most recent async response, overwritten by each completed request.
     */
    private static String urlResults = "";
    /**
     * Returns at once; the parsed list, which may be null, reaches iCallBack when HttpUtils
     * completes. A null iCallBack is allowed, and the result is then only logged.
     */
    public static void getVideoUrlListFromNetAsyn(Context pContext,final IAsynCallBack iCallBack){
    	
    	HttpUtils.doGetAsyn(CDN_HOST,new HttpUtils.CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				urlResults = result;
		        
		        List<VideoUrl> list = XmlHelper.getCDNVideoUrl(urlResults);
		        Log.i(LOG_NAME,"---getVideoUrlListFromNet--:" + list);
		        
		        if (null != iCallBack) {
		        	iCallBack.onRequestComplete(list);
		        }
			}
		});
        
        
    }
    
    @SuppressWarnings("unchecked")
	public static List<VideoUrl> getVideoUrlListFromLocal(Context pContext){
        mSharedPreferences = pContext.getSharedPreferences(SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        
        List<VideoUrl> videoUrlList = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream  ois = null;
        try {
            String videoUrlListBase64 = mSharedPreferences.getString(OBJECT_NAME, ""); //读取字符串，后面为默认
            byte[] base64Bytes = Base64.decode(videoUrlListBase64.getBytes(), Base64.DEFAULT);
            bais = new ByteArrayInputStream(base64Bytes);
            ois = new ObjectInputStream(bais);
            // Unchecked cast. A stored object that is not a List throws ClassCastException, which
            // the catch turns into a null result.
            videoUrlList = (List<VideoUrl>)ois.readObject();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
        	// Closes the object stream before the byte stream it wraps, the reverse of the order
        	// they were opened in.
        	if (null != ois) {
				try {
					ois.close();
					ois = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        	if (null != bais) {
        		try {
					bais.close();
				    bais = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        }

        Log.i(LOG_NAME,"---getVideoUrlListFromLocal---:" + videoUrlList);
        return videoUrlList;
    }
    
    
    /**
     * A null list is ignored and the time stamp is left unchanged. An empty list is stored and
     * does restart the expiry window.
     */
    public static void saveVideoUrlList(Context pContext,List<VideoUrl> videoUrlList){
        if (null == videoUrlList) {
            return;
        }
        
        mSharedPreferences = pContext.getSharedPreferences(SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        try {
            //第一步：创建序列化对象关联的流
        	baos = new ByteArrayOutputStream();
        	// If any element cannot be serialized, writeObject throws NotSerializableException, an
        	// IOException. Nothing is stored and the time is not stamped.
        	oos = new ObjectOutputStream(baos);

            //第二步：调用writeObject方法序列化
            oos.writeObject(videoUrlList);
            //一个Java对象  字节码
            String videoUrlListBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
            editor.putString(OBJECT_NAME, videoUrlListBase64);
            editor.commit();//提交修改
            
            // Runs only after the list commit, so the stamp that isExpired reads always follows a
            // stored list.
            saveCDNTime(pContext);
            
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
        	if (null != oos) {
				try {
					oos.close();
					oos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        	if (null != baos) {
        		try {
					baos.close();
				    baos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        }
        
    }

    /**
     * Receives the parsed list, or null when the response was empty or not valid XML.
     */
    public interface IAsynCallBack{
        public void onRequestComplete(List<VideoUrl> videoUrlList);
    }
}
