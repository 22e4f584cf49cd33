/*
 * Reads an update description XML with a pull parser and fills an AppVersionEntity from the ver,
 * downloadurl, Content and datatime children of a PnPCam element. The entity is created on the
 * PnPCam start tag, so child tags before it are ignored. It is returned as soon as PnPCam closes,
 * and with no PnPCam element the result is null.
 */
package com.evroren.www.util;

import android.util.Xml;

import com.evroren.www.entity.AppVersionEntity;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class AnalyXmlPullUpadte {
	public static AppVersionEntity ReadXmlByPull(InputStream inStream)
            throws Exception {
        AppVersionEntity products = null;
        // 获得xml解析类的引用
        XmlPullParser pullParser = Xml.newPullParser();
        // 为pull解析器设置要解析的XML数据
        pullParser.setInput(inStream, "utf-8");
        // 得到事件类型
        int event = pullParser.getEventType();
        // 这部分是事件点，与xml文档相关
        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {
            // 判断事件，若是开始节点
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                // 获得节点的名字
                String nodename = pullParser.getName();
                // A second PnPCam start tag before the first closes replaces the entity and drops
                // the fields read so far.
                if ("PnPCam".equals(nodename)) {
                    products = new AppVersionEntity();
                } else if (products != null) {
                    if ("ver".equals(nodename)) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, which the next() at the loop end steps past; tag names are matched
                        // case-sensitively.
                        products.cVersion = pullParser.nextText();
                    } else if ("downloadurl".equals(nodename)) {
                        products.downloadurl = pullParser.nextText();
                    } else if ("Content".equals(nodename)) {
                        products.content = pullParser.nextText();
                    } else if ("datatime".equals(nodename)) {
                        products.datatime = pullParser.nextText();
                    }
                }
                break;
            // 判断事件，若为结束节点
            case XmlPullParser.END_TAG:
                if ("PnPCam".equals(pullParser.getName())) {
                    if (products != null){
                        return products;
                    }
                }
                break;
                

            }
            // 指向下个节点
            event = pullParser.next();
        }
        return products;

    }

}
