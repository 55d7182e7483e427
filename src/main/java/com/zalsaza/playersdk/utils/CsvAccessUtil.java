/*
 * Appends one row of playback statistics, read from a StatisContent, to a CSV file at the root of
 * external storage. When player.csv is missing or empty, the column header is written first. A
 * check on the timing values then sends the row to player_error.csv instead of player.csv. Steps
 * run in order: header decision, row text, integer reads, file choice, append.
 */
package com.zalsaza.playersdk.utils;

import android.os.Environment;

import com.yy.hiidostatis.api.StatisContent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;

public class CsvAccessUtil {
	
	/**
	 * 创建测试数据
	 * @param content
	 * @param playUrl
	 */
	public static void creatTestData(StatisContent content, String playUrl) {
		StringBuffer sb = new StringBuffer();
		// Only player.csv is checked, so a row bound for player_error.csv also carries the header
		// when player.csv is empty.
		boolean isEmpty = isFileEmpty();
		if (isEmpty) {
			sb.append("network,type,first_buf_time,bitrate,seek_buf_time,seek_count,buf_time,buf_count," +
					"http_service_time,m3u8_dns_time,m3u8_conn_time,m3u8_rtt_time,m3u8_get_time,m3u8_size," +
					" dns_time,conn_time,rtt_time,redirect_conn_time,redirect_rtt_time,video_get_time," +
					"video_dl_size,total_process_cost,demux_cost,probe_cost,video_url,redirect_url," +
					"m3u8_ip,video_ip\n");
		}
		
		// With null content only the header, if any, is written. getInt then returns 0 for every
		// key, so the row goes to player.csv.
		if (content != null) {
			// Columns follow the header order, except that the video_url column is filled from the
			// playUrl argument rather than from content. Values are joined with commas as they
			// are.
			sb.append(content.get("network") + "," + 
					content.get("type") + "," + 
					content.get("first_buf_time") + "," + 
					content.get("bitrate") + "," +
					content.get("seek_buf_time") + "," +
					content.get("seek_count") + "," +
					content.get("buf_time") + "," +
					content.get("buf_count") + "," +
					content.get("http_service_time") + "," +
					content.get("m3u8_dns_time") + "," +
					content.get("m3u8_conn_time") + "," +
					content.get("m3u8_rtt_time") + "," +
					content.get("m3u8_get_time") + "," +
					content.get("m3u8_size") + "," +
					content.get("dns_time") + "," +
					content.get("conn_time") + "," +
					content.get("rtt_time") + "," +
					content.get("redirect_conn_time") + "," +
					content.get("redirect_rtt_time") + "," +
					content.get("video_get_time") + "," +
					content.get("video_dl_size") + "," +
					content.get("total_process_cost") + "," +
					content.get("demux_cost") + "," +
					content.get("probe_cost") + "," +
					playUrl + "," +
					content.get("redirect_url") + "," +
					content.get("m3u8_ip") + "," +
					content.get("video_ip") + "\n");
		}
		int playType = getInt(content, "type");
		// Holds the seek_buf_time value; the error check below compares it with rtt_time.
		int first_buf_time = getInt(content, "seek_buf_time");
		int rtt_time = getInt(content, "rtt_time");
		int conn_time = getInt(content, "conn_time");
		int video_get_time = getInt(content, "video_get_time");
		String param = "";
		try {
			// Round-trips the text through UTF-8 bytes and the platform default charset. On
			// Android that default is UTF-8, so the text comes back unchanged.
			param = new String(sb.toString().getBytes("UTF-8"));
			// && binds tighter than ||, so this reads (type 2 and seek_buf_time < rtt_time) or
			// (conn_time 0, rtt_time 0 and video_get_time nonzero). For example, type 2 with
			// seek_buf_time 100 and rtt_time 150 goes to player_error.csv, as does conn 0, rtt 0
			// and video_get 30.
			if (playType == 2 && first_buf_time < rtt_time || (conn_time == 0 && rtt_time == 0 && video_get_time !=0 )) {
				//小于子协议栈返回值，说明本次是出错的，将错误数据单独写一个文件
				makeCSVWithData(param, "/player_error.csv");
			} else {
				makeCSVWithData(param, "/player.csv");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/** The value of key as a number, 0 when there is no content or no such key. */
	private static int getInt(StatisContent content, String key) {
		// A present but non-numeric value makes Integer.parseInt throw NumberFormatException,
		// which is not caught here or in creatTestData.
		return (content != null && content.get(key) != null) ? Integer.parseInt(content.get(key)) : 0;
	}

	private static boolean isFileEmpty() {
		File file = new File(Environment
				.getExternalStorageDirectory() + "/player.csv");
		// Returns true both when the file does not exist and when it has zero length.
		if (!file.exists() || (file.exists() && file.length() == 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 将获取到的播放数据使用csv格式写到外部存储器
	 * @param datas
	 *            以csv格式构建数据，如"id,value,nobility"等等
	 * @param file
	 *            以什么名字保存csv文件
	 */
	private static void makeCSVWithData(String datas, String file) {
		// FileWriter opens in append mode, so rows build up across calls. Any failure is printed
		// and the row is lost.
		File tempFile = new File(Environment.getExternalStorageDirectory()
				+ file);
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(
					tempFile, true));
			out.write(datas);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
