package com.ixtato.paike.service;

import android.util.Xml;

import com.ixtato.paike.entity.District;
import com.ixtato.paike.entity.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the province/city list of the asset locality_xml.xml: the elements under the root are the
 * provinces, the elements inside a province its cities, each named by its "name" attribute; deeper levels are not read.
 */
public class AddressCommon {

	public static List<Province> getStudents(InputStream input) throws Exception {
		List<Province> provinces = new ArrayList<Province>();
		Province province = null;
		List<District> districts = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (parser.getDepth() == 2) {
					province = new Province();
					province.setName(parser.getAttributeValue(null, "name"));
					districts = new ArrayList<District>();
					province.setDistrict(districts);
					provinces.add(province);
				} else if (parser.getDepth() == 3 && districts != null) {
					District district = new District();
					district.setName(parser.getAttributeValue(null, "name"));
					districts.add(district);
				}
			}
			event = parser.next();
		}
		input.close();
		return provinces;
	}
}
