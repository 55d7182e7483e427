/*
 * Turns an XML config into a list of VideoUrl entries with a pull parser. Each cdntest element
 * becomes one entry: its name attribute fills name, and the text of its host, appid, percentage
 * and switch children fills the other fields. Null or empty input, or any parse or read error,
 * gives null. A valid document with no cdntest elements gives an empty list.
 */
package com.zalsaza.playersdk.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.zalsaza.playersdk.model.VideoUrl;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlHelper {

    /**
     * Null means no usable input, while an empty list means valid XML without entries; callers
     * should treat the two differently.
     */
    public static List<VideoUrl> getCDNVideoUrl(String xml){
        List<VideoUrl> videoUrlList = null;
        VideoUrl videoUrl = null;

        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(new StringReader((xml))); //设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser starts on START_DOCUMENT, so the list exists before any tag
                        // is handled.
                        videoUrlList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName(); //获取解析器当前指向的开始标签的名字
                        // A cdntest opened before the previous one closes replaces the open entry,
                        // and that entry is never added.
                        if ("cdntest".equals(tagName)) {
                            videoUrl = new VideoUrl();
                            videoUrl.name = parser.getAttributeValue(null,"name");
                        } else if (null != videoUrl) {
                            if ("host".equals(tagName)) {
                                // nextText() reads the element's text and leaves the parser on its
                                // end tag, so the following next() moves past it.
                                videoUrl.host = parser.nextText();
                            } else if ("appid".equals(tagName)) {
                                videoUrl.appid = parser.nextText();
                            } else if ("percentage".equals(tagName)) {
                                try {
                                    // Surrounding whitespace is trimmed, so " 30 " parses to 30.
                                    // Non-numeric text leaves percentage at the value VideoUrl
                                    // starts with.
                                    videoUrl.percentage = Integer.parseInt(parser.nextText().trim());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace(); // no number: a share of 0, never picked
                                }
                            } else if ("switch".equals(tagName)) {
                                videoUrl._switch = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An entry joins the list only when its cdntest end tag is reached.
                        if ("cdntest".equals(parser.getName()) && null != videoUrl) {
                            videoUrlList.add(videoUrl);
                            videoUrl = null;//清空缓存对象
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Any error drops entries parsed so far and returns null instead of a partial list.
            videoUrlList = null;
        } catch (IOException e) {
            e.printStackTrace();
            videoUrlList = null;
        }
        return videoUrlList;
    }

    /**
     * Name of the start tag being handled. It is static, so all calls share it.
     */
    private static String tagName ;
}
