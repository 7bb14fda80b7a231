/*
 * Parses a resource-style feature XML into a map from each element's name attribute to a typed
 * value. The pull parser walks the events in order. A start tag records the tag and its name. Text
 * is converted by tag type into String, Boolean, Integer, Long, Float or Double. The end tag of
 * any element other than resources stores the pair and clears the state.
 */
package com.vivo.uplog;

import android.util.Xml;

import com.vivo.sda.utils.LogUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FeatureParser {
	private static final String TAG = "FeatureParser";

	private static boolean DEBUG = false;


	/**
	 * @param instream
	 * @return
	 * @throws Exception
	 */
	public static final HashMap<String, Object> getMapFromFeatureXml(InputStream instream)throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(instream, "UTF-8");
		return getMapFromFeatureXmlInternal(parser);
	}

	public static final HashMap<String, Object> getMapFromFeatureXmlInternal(XmlPullParser parser)throws Exception {
		String name = null;
		String tagName = null;
		Object value = null;
		HashMap<String,Object> map = null;
		// The raw ints are XmlPullParser event constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2
		// START_TAG, 3 END_TAG and 4 TEXT. The loop stops at END_DOCUMENT.
		for (int i = parser.getEventType(); i != 1; i = parser.next()){
			switch (i) {
			case 0://开始文档事件
				// The map is only created on the START_DOCUMENT event, so it stays null if the
				// parser never reports that event.
				map=new HashMap<String,Object>();
				break;
			case 2://开始元素事件name，string标签
				tagName = parser.getName();
				name = parser.getAttributeValue(null, "name");
				break;
			// For example, <int name="max">5</int> gives the value Integer 5. A tag that is not
			// one of the listed types leaves value null, so nothing is stored for it.
			case 4:
				//取到string标签的值的文本内容
				if(tagName!=null){
					if(tagName.equals("string")){
						String text=parser.getText();
						// One leading quote and one trailing quote are stripped, so "\"abc\""
						// becomes abc.
						if(text.indexOf("\"")==0){
							text=text.substring(1, text.length());
						}
						if(text.lastIndexOf("\"")==text.length()-1){
							text=text.substring(0, text.length()-1); 
						}
						value=text;
					} else if(tagName.equals("boolean")){
						value=Boolean.valueOf(parser.getText());			
					} else if(tagName.equals("int")){
						value=Integer.parseInt(parser.getText());
					} else if(tagName.equals("long")){
						value=Long.valueOf(parser.getText());
					} else if(tagName.equals("float")){
						value=new Float(parser.getText());
					} else if(tagName.equals("double")){
						value=new Double(parser.getText());
					}
				}				
				if(DEBUG) LogUtils.e(TAG, "name="+ name +"      value="+ value);
				break;
			case 3://结束元素事件
				if(parser.getName().equals("resources")){
					
		        } else {
		        	// Pairs without a typed value are skipped. A repeated name overwrites the
		        	// earlier entry.
		        	if (value != null) {
		        		map.put(name, value);
		        	}
		        	name = null;
		        	tagName = null;
		        	value = null;
		        }			
			    break;
			default:
				break;
			}
		}
		return map;
	}

}
