/*
 * Reads an update XML stream into four optional sections: advanced info parameters, notifications,
 * backup battery levels and a forced battery type. parse() sets up a pull parser and moves to the
 * root element. It then hands off to a chain of reader methods. Each reader first checks that the
 * parser sits on its own start tag. It then loops until the matching end tag, sends known children
 * to narrower readers, and passes the rest to skip(). Leaf readers take the element text and leave
 * the parser on that element's end tag, so the caller's next() call carries on after it. The
 * single instance keeps no parsing state, because each parse() call builds its own parser.
 */
package com.symbol.batterymanager;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a battery manager update XML document into a list with one slot per section. Element
 * names are matched without regard to case, and unknown elements at any level are skipped along
 * with everything nested in them.
 */
public class UpdateXmlParser {

    /**
     * Created lazily by getInstance() and never replaced after that.
     */
    private static UpdateXmlParser instance = null;

    private static final String TAG = "BatteryManager : XML";

    private UpdateXmlParser(){
        Log.d(TAG, "Creating instance of class UpdateXmlParser");
    }

    /**
     * The null check runs once outside the lock and again inside it, so the lock is only taken
     * until the instance exists, and later calls return the same object.
     */
    public static UpdateXmlParser getInstance(){
        if (instance == null) {
            synchronized (UpdateXmlParser.class){
                if (instance == null){
                    Log.d(TAG, "getInstance(): First time getInstance was invoked!");
                    instance = new UpdateXmlParser();
                }
            }
        }
        return instance;
    }

    public List parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName() returns the raw tag name, so every element
            // match below compares the name exactly as it is written in the document.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the input encoding itself.
            parser.setInput(in, null);
            // Skips leading whitespace to reach the root start tag, which readBatteryManagerUpdate
            // then requires to be BatteryManagerUpdate.
            parser.nextTag();
            return readBatteryManagerUpdate(parser);
        } finally {
            // Runs on success and on any exception, including a NumberFormatException from a
            // numeric element, so the caller's stream is closed either way.
            in.close();
        }
    }

    // Returns a list with fixed slots: 0 advanced info, 1 notifications,
    // 2 backup battery levels, 3 forced battery type; null if the XML version is unsupported.
    private List readBatteryManagerUpdate(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Four null placeholders are added first so that set() can fill any slot, in whatever
        // order the sections appear. A section that is absent stays null, while a section that is
        // present but empty becomes an empty list.
        List ret = new ArrayList();

        ret.add(0,null);
        ret.add(1,null);
        ret.add(2,null);
        ret.add(3,null);

        require(parser, XmlPullParser.START_TAG, "BatteryManagerUpdate");
        // Child readers and skip() consume their own end tags, so the first END_TAG seen at this
        // level is the root's. Text and other non-tag events fall through to continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("UpdateXMLVersion")) {
                String UpdateVer = "";
                // For an empty element, next() returns END_TAG and the version stays "". For text,
                // nextTag() moves onto the element's end tag.
                if (parser.next() == XmlPullParser.TEXT) {
                    UpdateVer = parser.getText();
                    parser.nextTag();
                }
                // The text is not trimmed. For example, " 2.0 " or "2.00" fails the check, while
                // "2.0" passes in any case. A document with no UpdateXMLVersion element is never
                // checked at all.
                if (!UpdateVer.equalsIgnoreCase("2.0")){
                    Log.d(TAG, "Update XML version of provided XML file is "+ UpdateVer + " is not compatible with this version of app. Can not parse XML");
                    ret = null;
                    // Sections parsed before the version element are thrown away, and elements
                    // after it are never read.
                    break;
                }
            } else if (name.equalsIgnoreCase("AdvancedInfoParams")) {
                // A section element that appears more than once overwrites its slot, so the last
                // occurrence wins.
                ret.set(0, readAdvancedInfoParams(parser));
            } else if (name.equalsIgnoreCase("Notifications")) {
                ret.set(1, readNotifications(parser));
            } else if (name.equalsIgnoreCase("BackupBatteryLevelParams")) {
                ret.set(2, readBackupBatteryLevelParams(parser));
            } else if (name.equalsIgnoreCase("ForcedBatteryTypeParams")) {
                ret.set(3, readForcedBatteryTypeParams(parser));
            } else {
                skip(parser);
            }
        }
        return ret;
    }

    /**
     * Collects one NotificationParams per NotificationParams child, in document order.
     */
    private List readNotifications(XmlPullParser parser) throws  XmlPullParserException, IOException {
        List Notifications = new ArrayList();
        NotificationParams NotificationParams;
        require(parser, XmlPullParser.START_TAG, "Notifications");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("NotificationParams")) {
                NotificationParams = readNotificationParams(parser);
                Notifications.add(NotificationParams);
            } else {
                skip(parser);
            }
        }
        return Notifications;
    }

    /**
     * Collects one BackupBatteryLevelParams per BackupBatteryLevelParam child, in document order.
     */
    private List readBackupBatteryLevelParams(XmlPullParser parser) throws  XmlPullParserException, IOException {
        List BackupBatteryLevelParams = new ArrayList();
        BackupBatteryLevelParams Params;
        require(parser, XmlPullParser.START_TAG, "BackupBatteryLevelParams");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("BackupBatteryLevelParam")) {
                Params = readBackupBatteryLevelParam(parser);
                BackupBatteryLevelParams.add(Params);
            } else {
                skip(parser);
            }
        }
        return BackupBatteryLevelParams;
    }

    /**
     * Collects one ForcedBatteryTypeParams per ForcedBatteryTypeParam child. Callers read only
     * element 0 of the result.
     */
    private List readForcedBatteryTypeParams(XmlPullParser parser) throws  XmlPullParserException, IOException {
        List ForcedBatteryTypeParams = new ArrayList();
        ForcedBatteryTypeParams Params;
        require(parser, XmlPullParser.START_TAG, "ForcedBatteryTypeParams");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("ForcedBatteryTypeParam")) {
                Params = readForcedBatteryTypeParam(parser);
                ForcedBatteryTypeParams.add(Params);
            } else {
                skip(parser);
            }
        }
        return ForcedBatteryTypeParams;
    }


    private BackupBatteryLevelParams readBackupBatteryLevelParam(XmlPullParser parser) throws XmlPullParserException, IOException {
        require(parser, XmlPullParser.START_TAG, "BackupBatteryLevelParam");

        // Each level stays -1 if its child element is missing. If a child repeats, its last value
        // wins.
        int LevelFor25 = -1;
        int LevelFor50 = -1;
        int LevelFor75 = -1;
        int LevelFor100 = -1;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("LevelFor25")) {
                LevelFor25 = readLevelForPercent(parser, 25);
            } else if (name.equalsIgnoreCase("LevelFor50")) {
                LevelFor50 = readLevelForPercent(parser, 50);
            } else if (name.equalsIgnoreCase("LevelFor75")) {
                LevelFor75 = readLevelForPercent(parser, 75);
            } else if (name.equalsIgnoreCase("LevelFor100")) {
                LevelFor100 = readLevelForPercent(parser, 100);
            } else {
                skip(parser);
            }
        }
        return new BackupBatteryLevelParams(LevelFor25,LevelFor50,LevelFor75,LevelFor100);
    }

    private ForcedBatteryTypeParams readForcedBatteryTypeParam(XmlPullParser parser) throws XmlPullParserException, IOException {
        require(parser, XmlPullParser.START_TAG, "ForcedBatteryTypeParam");

        // Stays -1 when the ForcedBatteryType child is missing, and that -1 is stored as the
        // forced type.
        int ForcedBatteryType = -1;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("ForcedBatteryType")) {
                ForcedBatteryType = readForcedBatteryType(parser);
            } else {
                skip(parser);
            }
        }
        return new ForcedBatteryTypeParams(ForcedBatteryType);
    }

    /**
     * Collects one Param per Param child, in document order.
     */
    private List readAdvancedInfoParams(XmlPullParser parser) throws  XmlPullParserException, IOException {
        List AdvancedInfoParams = new ArrayList();
        Param param;
        require(parser, XmlPullParser.START_TAG, "AdvancedInfoParams");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("Param")) {
                param = readParam(parser);
                AdvancedInfoParams.add(param);
            } else {
                skip(parser);
            }
        }
        return AdvancedInfoParams;
    }

    private int readLevelForPercent(XmlPullParser parser, int percentNum)
            throws IOException, XmlPullParserException {
        // Builds the tag name from the percent, for example 75 gives "LevelFor75".
        require(parser, XmlPullParser.START_TAG, "LevelFor"+Integer.toString(percentNum));
        // Empty or non-numeric text throws NumberFormatException, and so does padded text such as
        // " 40 ". That exception is unchecked, so it passes straight out of parse().
        int level = Integer.parseInt(readText(parser));
        // readText leaves the parser on the end tag in both of its cases, so this check holds for
        // well-formed text content.
        require(parser, XmlPullParser.END_TAG, "LevelFor"+Integer.toString(percentNum));
        return level;
    }

    private int readForcedBatteryType(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "ForcedBatteryType");
        // Fails in the same way as readLevelForPercent when the text is empty or not a plain
        // integer.
        int type = Integer.parseInt(readText(parser));
        require(parser, XmlPullParser.END_TAG, "ForcedBatteryType");
        return type;
    }


    private Param readParam(XmlPullParser parser) throws XmlPullParserException, IOException {
        require(parser, XmlPullParser.START_TAG, "Param");
        // Each field stays null if its child element is missing.
        String title = null;
        String intentExtraName = null;
        String valueType = null;
        String operation = null;
        String postFix = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("Title")) {
                title = readTitle(parser);
            } else if (name.equalsIgnoreCase("IntentExtraName")) {
                intentExtraName = readIntentExtraName(parser);
            } else if (name.equalsIgnoreCase("ValueType")) {
                valueType = readValueType(parser);
            } else if (name.equalsIgnoreCase("Operation")) {
                operation = readOperation(parser);
            } else if (name.equalsIgnoreCase("PostFix")) {
                postFix = readPostFix(parser);
            } else {
                skip(parser);
            }
        }
        return new Param(title, intentExtraName, valueType, operation, postFix);
    }

    private NotificationParams readNotificationParams(XmlPullParser parser) throws XmlPullParserException, IOException {
        require(parser, XmlPullParser.START_TAG, "NotificationParams");
        String name = null;
        String title = null;
        String msg = null;
        // Stays null when there is no Enable child, which is different from an explicit false.
        // readEnable's primitive result is boxed here.
        Boolean enable = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag_name = parser.getName();
            if (tag_name.equalsIgnoreCase("Name")) {
                name = readName(parser);
            } else if (tag_name.equalsIgnoreCase("Title")) {
                title = readTitle(parser);
            } else if (tag_name.equalsIgnoreCase("Message")) {
                msg = readMsg(parser);
            } else if (tag_name.equalsIgnoreCase("Enable")) {
                enable = readEnable(parser);
                Log.d(TAG, "readNotificationParams ==>: enable"+enable);
            } else {
                skip(parser);
            }
        }
        return new NotificationParams(name, title, msg, enable);
    }

    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "Title");
        String title = readText(parser);
        require(parser, XmlPullParser.END_TAG, "Title");
        return title;
    }

    private String readIntentExtraName(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "IntentExtraName");
        String intentExtraName = readText(parser);
        require(parser, XmlPullParser.END_TAG, "IntentExtraName");
        return intentExtraName;
    }

    private String readValueType(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "ValueType");
        String valueType = readText(parser);
        require(parser, XmlPullParser.END_TAG, "ValueType");
        return valueType;
    }

    private String readOperation(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "Operation");
        String operation = readText(parser);
        require(parser, XmlPullParser.END_TAG, "Operation");
        return operation;
    }
    private String readPostFix(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "PostFix");
        String postFix = readText(parser);
        require(parser, XmlPullParser.END_TAG, "PostFix");
        return postFix;
    }

    private String readName(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "Name");
        String name = readText(parser);
        require(parser, XmlPullParser.END_TAG, "Name");
        return name;
    }

    private String readMsg(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "Message");
        String msg = readText(parser);
        require(parser, XmlPullParser.END_TAG, "Message");
        return msg;
    }

    private Boolean readEnable(XmlPullParser parser) throws IOException, XmlPullParserException {
        require(parser, XmlPullParser.START_TAG, "Enable");
        Boolean enable = readBoolean(parser);
        require(parser, XmlPullParser.END_TAG, "Enable");
        return enable;
    }


    /**
     * For an empty element, next() returns END_TAG and "" is returned with the parser already on
     * the end tag. If the element holds a nested element instead of text, the caller's END_TAG
     * check throws.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean result = false;
        if (parser.next() == XmlPullParser.TEXT) {
            // The match is exact and case-sensitive. Only "1" and "true" give true, so "TRUE", "
            // true" or "yes" give false.
            if ("1".equals(parser.getText()) || "true".equals(parser.getText())) result = true;
            parser.nextTag();
        }
        return result;
    }

    /**
     * XmlPullParser.require with the element name matched without regard to case, as the handlers
     * are chosen. Namespace processing is turned off in parse(), so no namespace is checked.
     */
    private void require(XmlPullParser parser, int type, String name) throws XmlPullParserException {
        // getName() returns null for non-tag events, so equalsIgnoreCase fails and the exception
        // is thrown. TYPES[type] names the expected event, for example START_TAG.
        if (parser.getEventType() != type || !name.equalsIgnoreCase(parser.getName())) {
            throw new XmlPullParserException("expected: " + XmlPullParser.TYPES[type] + " " + name, parser, null);
        }
    }

    /**
     * Consumes the current element and everything inside it, stopping on its end tag. For example,
     * at <A> in <A><B/>text</A>, the depth goes from 1 to 2 at B's start tag, back to 1 at B's end
     * tag, ignores the text, and reaches 0 at A's end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Holds one advanced info entry. Any field is null if its element was missing. The private
     * constructor means only the enclosing parser creates instances.
     */
    public static class Param {
        public final String title;
        public final String intentExtraName;
        public final String valueType;
        public final String operation;
        public final String postFix;

        private Param(String title, String strIntentExtraName, String valueType, String operation, String postFix) {
            this.title = title;
            this.intentExtraName = strIntentExtraName;
            this.valueType = valueType;
            this.operation = operation;
            this.postFix = postFix;
        }
    }

    /**
     * Holds one notification entry. A field is null if its element was missing, and that includes
     * enable.
     */
    public static class NotificationParams {
        public final String name;
        public final String title;
        public final String msg;
        public final Boolean enable;

        private NotificationParams(String name, String title, String msg, Boolean enable) {
            this.name = name;
            this.title = title;
            this.msg = msg;
            this.enable = enable;
        }
    }

    /**
     * Holds the four backup battery levels, each -1 when its element was missing.
     */
    public static class BackupBatteryLevelParams {
        public final int levelFor25;
        public final int levelFor50;
        public final int levelFor75;
        public final int levelFor100;

        private BackupBatteryLevelParams(int levelFor25, int levelFor50, int levelFor75, int levelFor100) {
            this.levelFor25 = levelFor25;
            this.levelFor50 = levelFor50;
            this.levelFor75 = levelFor75;
            this.levelFor100 = levelFor100;
        }
    }

    /**
     * Holds the forced battery type, which is -1 when its element was missing.
     */
    public static class ForcedBatteryTypeParams {
        public final int forcedBatteryType;

        private ForcedBatteryTypeParams(int forcedBatteryType) {
            this.forcedBatteryType = forcedBatteryType;
        }
    }
}
