/*
 * Feeds update XML through UpdateXmlParser and checks the list it returns: four sections in fixed
 * slots (advanced info params, notifications, backup battery levels, forced battery type), each a
 * list of entries with public fields. DOCUMENT holds one entry per section plus elements the
 * parser must skip.
 */
package com.symbol.batterymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symbol.batterymanager.UpdateXmlParser.BackupBatteryLevelParams;
import com.symbol.batterymanager.UpdateXmlParser.ForcedBatteryTypeParams;
import com.symbol.batterymanager.UpdateXmlParser.NotificationParams;
import com.symbol.batterymanager.UpdateXmlParser.Param;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class UpdateXmlParserTest {
	/**
	 * Extra inside Param, Other inside AdvancedInfoParams and the Unknown wrapper are all
	 * unrecognised, so none of them adds an entry.
	 */
	static final String DOCUMENT = "<UpdateXMLVersion>2.0</UpdateXMLVersion>"
			+ "<AdvancedInfoParams><Param><Title>Cycles</Title><IntentExtraName>cycles</IntentExtraName>"
			+ "<ValueType>Integer</ValueType><Operation>Add</Operation><PostFix> times</PostFix><Extra>x</Extra></Param>"
			+ "<Other><Param/></Other></AdvancedInfoParams>"
			+ "<Notifications><NotificationParams><Name>Health_Overheat</Name><Title>Hot</Title>"
			+ "<Message>Cool it</Message><Enable>true</Enable></NotificationParams></Notifications>"
			+ "<BackupBatteryLevelParams><BackupBatteryLevelParam><LevelFor25>2400</LevelFor25><LevelFor50>2500</LevelFor50>"
			+ "<LevelFor75>2600</LevelFor75><LevelFor100>2700</LevelFor100></BackupBatteryLevelParam></BackupBatteryLevelParams>"
			+ "<Unknown><ForcedBatteryTypeParams/></Unknown>"
			+ "<ForcedBatteryTypeParams><ForcedBatteryTypeParam><ForcedBatteryType>201</ForcedBatteryType>"
			+ "</ForcedBatteryTypeParam></ForcedBatteryTypeParams>";

	@Test
	public void parsesEverySectionAndSkipsUnknownElements() throws Exception {
		List sections = Battery.parse(DOCUMENT);
		List<Param> params = (List<Param>) sections.get(0);
		// Only the real Param counts; the one wrapped in Other is skipped along with its parent.
		assertEquals(1, params.size());
		Param param = params.get(0);
		assertEquals("Cycles|cycles|Integer|Add| times",
				param.title + "|" + param.intentExtraName + "|" + param.valueType + "|" + param.operation + "|" + param.postFix);
		NotificationParams notification = ((List<NotificationParams>) sections.get(1)).get(0);
		assertEquals("Health_Overheat|Hot|Cool it|true",
				notification.name + "|" + notification.title + "|" + notification.msg + "|" + notification.enable);
		BackupBatteryLevelParams levels = ((List<BackupBatteryLevelParams>) sections.get(2)).get(0);
		assertEquals("2400 2500 2600 2700", levels.levelFor25 + " " + levels.levelFor50 + " " + levels.levelFor75 + " " + levels.levelFor100);
		// The ForcedBatteryTypeParams inside Unknown is skipped, so the first entry is the real
		// one, with 201.
		assertEquals(201, ((List<ForcedBatteryTypeParams>) sections.get(3)).get(0).forcedBatteryType);
	}

	@Test
	public void elementNamesMatchWhateverTheirCase() throws Exception {
		// Replacing Param also renames section tags such as AdvancedInfoPARAMs and
		// NotificationPARAMs, so both section and field names are matched ignoring case.
		List sections = Battery.parse(DOCUMENT.replace("Param", "PARAM").replace("Notifications", "notifications")
				.replace("LevelFor", "levelfor").replace("ForcedBatteryType", "forcedbatterytype"));
		assertEquals("cycles", ((List<Param>) sections.get(0)).get(0).intentExtraName);
		assertEquals("Hot", ((List<NotificationParams>) sections.get(1)).get(0).title);
		assertEquals(2700, ((List<BackupBatteryLevelParams>) sections.get(2)).get(0).levelFor100);
		assertEquals(201, ((List<ForcedBatteryTypeParams>) sections.get(3)).get(0).forcedBatteryType);
	}

	@Test
	public void versionMustBeTwoWhenGivenAndMissingPartsStayEmpty() throws Exception {
		// A version other than 2 makes parse return null for the whole document.
		assertNull(Battery.parse("<UpdateXMLVersion>1.0</UpdateXMLVersion>" + DOCUMENT));
		// An empty version element is rejected the same way.
		assertNull(Battery.parse("<UpdateXMLVersion/><Notifications/>"));
		List sections = Battery.parse("<Notifications><NotificationParams><Enable>yes</Enable></NotificationParams></Notifications>"
				+ "<BackupBatteryLevelParams><BackupBatteryLevelParam/></BackupBatteryLevelParams>");
		NotificationParams notification = ((List<NotificationParams>) sections.get(1)).get(0);
		// Enable text other than true, here yes, gives FALSE, and text fields with no element stay
		// null.
		assertTrue(notification.name == null && notification.title == null && notification.enable == Boolean.FALSE);
		// A level with no element reads -1.
		assertEquals(-1, ((List<BackupBatteryLevelParams>) sections.get(2)).get(0).levelFor50);
		// Sections absent from the document are null, not empty lists.
		assertNull(sections.get(0));
		assertNull(sections.get(3));
	}

	@Test(expected = XmlPullParserException.class)
	public void anotherRootIsRefused() throws Exception {
		// The root must be BatteryManagerUpdate; any other root throws XmlPullParserException.
		UpdateXmlParser.getInstance().parse(new java.io.ByteArrayInputStream("<Other/>".getBytes()));
	}
}
